package tech.velsaria.chat.data.repository

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import tech.velsaria.chat.BuildConfig
import tech.velsaria.chat.data.api.RocketChatApi
import tech.velsaria.chat.data.models.RCChannel
import tech.velsaria.chat.data.models.RCMessage
import tech.velsaria.chat.data.models.UserSession

class ChatRepository(private val context: Context) {

    /**
     * One shared client whose base URL is changed by getSession(), login() and checkServer(), so
     * later calls go to whichever URL was set last.
     */
    val api = RocketChatApi(BuildConfig.ROCKETCHAT_URL)

    companion object {
        // ── Preference keys (ChatRepository owns them) ────────────────
        private val KEY_AUTH_TOKEN  = stringPreferencesKey("auth_token")
        private val KEY_USER_ID     = stringPreferencesKey("user_id")
        private val KEY_USERNAME    = stringPreferencesKey("username")
        private val KEY_NAME        = stringPreferencesKey("name")
        private val KEY_SERVER_URL  = stringPreferencesKey("server_url")
        private val KEY_AXONML_API_URL = stringPreferencesKey("axonml_api_url")
        private val KEY_AXONML_ENABLED = booleanPreferencesKey("axonml_enabled")
        private val KEY_AXONML_USER_ID = stringPreferencesKey("axonml_user_id")
    }

    private var rooms: List<RCChannel> = emptyList()

    /**
     * True whenever a token is stored, even if the user id or username is missing, so this can be
     * true while getSession() returns null.
     */
    val isLoggedIn: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[KEY_AUTH_TOKEN] != null
    }

    val isAxonMlEnabled: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[KEY_AXONML_ENABLED] ?: false
    }

    // ── Auth ──────────────────────────────────────────────────────

    suspend fun getSession(): UserSession? {
        val prefs = context.dataStore.data.first()
        // A session needs token, user id and username; name and server URL have fallbacks.
        val token = prefs[KEY_AUTH_TOKEN] ?: return null
        val uid = prefs[KEY_USER_ID] ?: return null
        val username = prefs[KEY_USERNAME] ?: return null
        val name = prefs[KEY_NAME] ?: ""
        val serverUrl = prefs[KEY_SERVER_URL] ?: BuildConfig.ROCKETCHAT_URL
        // Points the shared client at the stored server and credentials before handing back the
        // session.
        api.updateBaseUrl(serverUrl)
        api.setAuth(token, uid)
        return UserSession(uid, token, username, name, serverUrl)
    }

    suspend fun login(server: String, username: String, password: String): Result<UserSession> {
        // Drops trailing slashes so the stored URL has a single form, e.g. "host/" becomes "host".
        val cleanUrl = server.trimEnd('/')
        api.updateBaseUrl(cleanUrl)
        val resp = api.login(username, password).getOrElse { return Result.failure(it) }
        val data = resp.data ?: return Result.failure(IOException("No data in response"))
        val token = data.authToken ?: return Result.failure(IOException("No auth token"))
        val uid = data.userId ?: return Result.failure(IOException("No user ID"))
        val me = data.me

        val uname = me?.username ?: username
        val name = me?.name ?: ""

        // Reached only when token and user id are both present; any earlier failure leaves the
        // stored session untouched.
        context.dataStore.edit { prefs ->
            prefs[KEY_AUTH_TOKEN] = token
            prefs[KEY_USER_ID] = uid
            prefs[KEY_USERNAME] = uname
            prefs[KEY_NAME] = name
            prefs[KEY_SERVER_URL] = cleanUrl
        }

        return Result.success(UserSession(uid, token, uname, name, cleanUrl))
    }

    suspend fun logout() {
        // Tells the server first, while the client still holds the token.
        api.logout()
        // clear() removes every key, including the AxonML settings.
        context.dataStore.edit { it.clear() }
    }

    // ── Channels ──────────────────────────────────────────────────

    suspend fun getChannels(): Result<List<RCChannel>> = api.getChannels()
    suspend fun getGroups(): Result<List<RCChannel>> = api.getGroups()
    suspend fun getDirectMessages(): Result<List<RCChannel>> = api.getDirectMessages()

    /** Reloads every room the user is in, newest activity first; a kind that fails to load is left out. */
    suspend fun refreshRooms() {
        // lm is compared as text; rooms without lm sort after all others.
        rooms = listOf(getChannels(), getGroups(), getDirectMessages())
            .flatMap { it.getOrDefault(emptyList()) }
            .sortedByDescending { it.lm ?: "" }
    }

    /** The rooms of the last refreshRooms(). */
    fun getRooms(): List<RCChannel> = rooms

    // ── Messages ──────────────────────────────────────────────────

    suspend fun getMessages(
        roomId: String,
        count: Int = 50
    ): Result<List<RCMessage>> = api.getMessages(roomId, count)

    suspend fun sendMessage(roomId: String, msg: String): Result<RCMessage> =
        api.sendMessage(roomId, msg)

    // ── Server check ──────────────────────────────────────────────

    suspend fun checkServer(url: String): Result<String> {
        // The new base URL stays set after the check, whether it succeeds or fails.
        api.updateBaseUrl(url)
        return api.getServerInfo()
    }

    // ── AxonML ────────────────────────────────────────────────────

    suspend fun setAxonMlEnabled(enabled: Boolean) {
        context.dataStore.edit { it[KEY_AXONML_ENABLED] = enabled }
    }

    suspend fun saveAxonMlConfig(apiUrl: String, userId: String) {
        context.dataStore.edit {
            it[KEY_AXONML_API_URL] = apiUrl
            it[KEY_AXONML_USER_ID] = userId
        }
        // Enabled only after the URL and user id are written, so getAxonMlConfig() finds a URL
        // once this returns.
        setAxonMlEnabled(true)
    }

    /** The saved API URL and user id, or null while AxonML is not set up. */
    suspend fun getAxonMlConfig(): Pair<String, String>? {
        val prefs = context.dataStore.data.first()
        if (prefs[KEY_AXONML_ENABLED] != true) return null
        val apiUrl = prefs[KEY_AXONML_API_URL] ?: return null
        return apiUrl to (prefs[KEY_AXONML_USER_ID] ?: "")
    }
}
