/*
 * STAND-IN for the AxonML backend, which can't be had here. It answers the two calls AxonMlApi
 * makes, on 127.0.0.1 at the given port: GET /health (status healthy; database connected while the
 * transactions file can be read; rc connected while the Rocket.Chat server at the given URL answers)
 * and GET /stats (today's count and spend and the total count, from the transactions file: a JSON
 * array of {"date": "YYYY-MM-DD", "amount": number}).
 *
 * Start: AxonMlStubKt PORT TRANSACTIONS_FILE ROCKETCHAT_URL (see README.md).
 */
package tech.velsaria.chat.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.time.LocalDate

class AxonMlStub(port: Int, private val transactionsFile: File, private val rocketChatUrl: String) {

    class Transaction(val date: String, val amount: Double)

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/health") { ex ->
            val database = if (runCatching { transactions() }.isSuccess) "connected" else "disconnected"
            val rc = if (rocketChatAnswers()) "connected" else "disconnected"
            reply(ex, 200, mapOf("status" to "healthy", "database" to database, "rc" to rc))
        }
        server.createContext("/stats") { ex ->
            val all = runCatching { transactions() }.getOrElse {
                return@createContext reply(ex, 503, mapOf("error" to "database unavailable"))
            }
            val today = all.filter { it.date == LocalDate.now().toString() }
            reply(ex, 200, mapOf(
                "today_count" to today.size,
                "today_spent" to today.sumOf { it.amount },
                "total_transactions" to all.size
            ))
        }
    }

    fun start() = server.start()
    fun stop() = server.stop(0)

    private fun transactions(): List<Transaction> =
        gson.fromJson(transactionsFile.readText(), Array<Transaction>::class.java).toList()

    private fun rocketChatAnswers() = runCatching {
        val conn = URL("${rocketChatUrl.trimEnd('/')}/api/v1/info").openConnection() as HttpURLConnection
        conn.connectTimeout = 2_000
        conn.readTimeout = 2_000
        conn.responseCode == 200
    }.getOrDefault(false)

    private fun reply(ex: HttpExchange, code: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    AxonMlStub(args[0].toInt(), File(args[1]), args[2]).start()
    println("AxonML stand-in on http://127.0.0.1:${args[0]}")
}
