package tech.velsaria.chat.data.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tech.velsaria.chat.data.models.LoginResponse
import tech.velsaria.chat.data.models.RCChannel
import tech.velsaria.chat.data.models.RCMessage

/**
 * Rocket.Chat REST API v1 over HTTP. Every call returns a Result: a failed request, an HTTP error
 * or an unreadable answer is a failure whose message is the server's own error text where it
 * gives one.
 */
class RocketChatApi(private var baseUrl: String) {

    private val gson = Gson()
    private var authToken: String? = null
    private var userId: String? = null

    fun updateBaseUrl(url: String) {
        baseUrl = url.trimEnd('/')
    }

    fun setAuth(token: String?, uid: String?) {
        authToken = token
        userId = uid
    }

    suspend fun login(user: String, password: String): Result<LoginResponse> =
        call("POST", "login", mapOf("user" to user, "password" to password))
            .map { gson.fromJson(it, LoginResponse::class.java) }

    suspend fun logout(): Result<Unit> = call("POST", "logout", emptyMap<String, String>())
        .map { }
        .also { setAuth(null, null) }

    suspend fun getChannels(): Result<List<RCChannel>> = rooms("channels.list.joined", "channels")
    suspend fun getGroups(): Result<List<RCChannel>> = rooms("groups.list", "groups")
    suspend fun getDirectMessages(): Result<List<RCChannel>> = rooms("im.list", "ims")

    /** The room's messages, newest first. */
    suspend fun getMessages(roomId: String, count: Int): Result<List<RCMessage>> =
        call("GET", "channels.history?roomId=${URLEncoder.encode(roomId, "UTF-8")}&count=$count")
            .map { list(it, "messages") }

    suspend fun sendMessage(roomId: String, msg: String): Result<RCMessage> =
        call("POST", "chat.sendMessage", mapOf("message" to mapOf("rid" to roomId, "msg" to msg)))
            .map { gson.fromJson(it.get("message"), RCMessage::class.java) }

    /** The server's version. */
    suspend fun getServerInfo(): Result<String> =
        call("GET", "info").map { it.get("version")?.asString ?: throw IOException("Not a Rocket.Chat server") }

    private suspend fun rooms(path: String, field: String): Result<List<RCChannel>> =
        call("GET", path).map { list(it, field) }

    private inline fun <reified T> list(json: JsonObject, field: String): List<T> =
        json.get(field)?.let { gson.fromJson(it, object : TypeToken<List<T>>() {}.type) } ?: emptyList()

    private suspend fun call(method: String, path: String, body: Any? = null): Result<JsonObject> =
        withContext(Dispatchers.IO) {
            runCatching {
                val conn = URL("$baseUrl/api/v1/$path").openConnection() as HttpURLConnection
                conn.requestMethod = method
                conn.connectTimeout = 10_000
                conn.readTimeout = 15_000
                authToken?.let { conn.setRequestProperty("X-Auth-Token", it) }
                userId?.let { conn.setRequestProperty("X-User-Id", it) }
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
                }
                val code = conn.responseCode
                val text = (if (code < 400) conn.inputStream else conn.errorStream)
                    ?.bufferedReader()?.use { it.readText() }.orEmpty()
                val json = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
                if (code >= 400) {
                    val error = json?.get("message") ?: json?.get("error")
                    throw IOException(error?.asString ?: "HTTP $code")
                }
                json ?: throw IOException("Unreadable answer from the server")
            }
        }
}
