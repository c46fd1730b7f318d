/*
 * STAND-IN for a Rocket.Chat server, which can't be had here. It answers just the REST API v1
 * calls that RocketChatApi makes, on 127.0.0.1 at the given port, from a JSON data file of users
 * (username, name, password), rooms (id, type c/p/d, name, members) and messages. Passwords are
 * checked, tokens handed out and required, and sent messages kept in memory (the file is only read).
 *
 * Start: RocketChatStubKt PORT DATA_FILE (see README.md).
 */
package tech.velsaria.chat.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

/**
 * Serves the REST calls from a data file read once at start. Unlike Rocket.Chat, it keeps sent
 * messages only in memory, so they are lost on stop. It compares passwords as plain text, and
 * tokens stay valid until logout.
 */
class RocketChatStub(port: Int, dataFile: File) {

    class User(val _id: String, val username: String, val name: String, val password: String)
    class Room(val _id: String, val t: String, val name: String, val fname: String?, val members: List<String>)
    class Message(val _id: String, val rid: String, val msg: String, val ts: String, val u: String)
    class Data(val users: List<User>, val rooms: List<Room>, val messages: MutableList<Message>)

    private class Fail(val code: Int, val body: Map<String, Any>) : Exception()

    private val gson = Gson()
    private val data = gson.fromJson(dataFile.readText(), Data::class.java)
    private val tokens = mutableMapOf<String, String>() // token -> user id
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val version = "6.0.0-stub"

    init {
        server.createContext("/api/v1/") { ex -> synchronized(this) { handle(ex) } }
    }

    fun start() = server.start()
    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            200 to route(ex, ex.requestURI.path.removePrefix("/api/v1/"))
        } catch (f: Fail) {
            f.code to f.body
        }
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange, call: String): Any {
        val json = gson.fromJson(ex.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
        if (call == "info") return mapOf("version" to version, "success" to true)
        if (call == "login") {
            val user = data.users.find {
                // Only a username given in "user" matches here, while Rocket.Chat also accepts an
                // email address in that field.
                it.username == json.get("user")?.asString && it.password == json.get("password")?.asString
            } ?: throw Fail(401, mapOf("status" to "error", "error" to "Unauthorized", "message" to "Unauthorized"))
            val token = UUID.randomUUID().toString()
            tokens[token] = user._id
            return mapOf("status" to "success", "data" to mapOf("authToken" to token, "userId" to user._id, "me" to userJson(user)))
        }
        val token = ex.requestHeaders.getFirst("X-Auth-Token")
        val me = tokens[token]?.takeIf { it == ex.requestHeaders.getFirst("X-User-Id") }
            ?: throw Fail(401, mapOf("status" to "error", "message" to "You must be logged in to do this."))
        val myRooms = data.rooms.filter { me in it.members }
        return when (call) {
            "logout" -> {
                tokens.remove(token)
                mapOf("status" to "success", "data" to mapOf("message" to "You've been logged out!"))
            }
            "channels.list.joined" -> mapOf("channels" to roomsJson(myRooms, "c"), "success" to true)
            "groups.list" -> mapOf("groups" to roomsJson(myRooms, "p"), "success" to true)
            "im.list" -> mapOf("ims" to roomsJson(myRooms, "d"), "success" to true)
            "channels.history" -> {
                // Query values are not URL-decoded here, unlike in Rocket.Chat. This call also
                // serves any room the user belongs to, whereas Rocket.Chat answers private groups
                // and direct messages through groups.history and im.history.
                val query = ex.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
                val room = myRooms.find { it._id == query["roomId"] } ?: throw roomNotFound()
                val count = query["count"]?.toIntOrNull() ?: 20
                mapOf("messages" to messagesOf(room._id).take(count).map(::messageJson), "success" to true)
            }
            "chat.sendMessage" -> {
                val message = json.getAsJsonObject("message")
                val room = myRooms.find { it._id == message?.get("rid")?.asString } ?: throw roomNotFound()
                val msg = Message(UUID.randomUUID().toString(), room._id, message.get("msg")?.asString.orEmpty(), now(), me)
                data.messages.add(msg)
                mapOf("message" to messageJson(msg), "success" to true)
            }
            else -> throw Fail(404, mapOf("success" to false, "error" to "Unknown call $call"))
        }
    }

    private fun roomNotFound() = Fail(400, mapOf("success" to false, "error" to "error-room-not-found"))

    /** The room's messages, newest first. */
    private fun messagesOf(rid: String) = data.messages.filter { it.rid == rid }.sortedByDescending { it.ts }

    private fun roomsJson(rooms: List<Room>, type: String) = rooms.filter { it.t == type }.map { room ->
        val last = messagesOf(room._id).firstOrNull()
        mapOf(
            "_id" to room._id, "t" to room.t, "name" to room.name, "fname" to (room.fname ?: room.name),
            "lm" to last?.ts, "lastMessage" to last?.let(::messageJson)
        )
    }

    private fun messageJson(m: Message) =
        mapOf("_id" to m._id, "rid" to m.rid, "msg" to m.msg, "ts" to m.ts, "u" to userJson(data.users.first { it._id == m.u }))

    private fun userJson(u: User) = mapOf("_id" to u._id, "username" to u.username, "name" to u.name)

    private fun now() = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))
}

fun main(args: Array<String>) {
    val stub = RocketChatStub(args[0].toInt(), File(args[1]))
    stub.start()
    println("Rocket.Chat stand-in ${stub.version} on http://127.0.0.1:${args[0]}")
}
