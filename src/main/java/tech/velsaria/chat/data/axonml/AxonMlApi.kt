package tech.velsaria.chat.data.axonml

import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The AxonML backend's JSON, read as maps; numbers come back as Gson reads them (Double). */
class AxonMlApi {

    suspend fun getHealth(url: String): Map<String, Any?> = get("${url.trimEnd('/')}/health")

    suspend fun getStats(url: String): Map<String, Any?> = get("${url.trimEnd('/')}/stats")

    private suspend fun get(url: String): Map<String, Any?> = withContext(Dispatchers.IO) {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 10_000
        conn.readTimeout = 15_000
        if (conn.responseCode != 200) throw IOException("HTTP ${conn.responseCode}")
        @Suppress("UNCHECKED_CAST")
        conn.inputStream.bufferedReader().use { Gson().fromJson(it, Map::class.java) as Map<String, Any?> }
    }
}
