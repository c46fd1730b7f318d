package tech.velsaria.chat.data.models

// Rocket.Chat REST API v1 objects; field names are the server's, so Gson maps them as they are.

data class RCUser(
    val _id: String? = null,
    val username: String? = null,
    val name: String? = null
)

data class RCMessage(
    val _id: String? = null,
    val rid: String? = null,
    val msg: String? = null,
    val ts: String? = null,
    val u: RCUser? = null
)

/** A room: t is "c" (channel), "p" (private group) or "d" (direct message); lm is its last activity. */
data class RCChannel(
    val _id: String = "",
    val t: String? = null,
    val name: String? = null,
    val fname: String? = null,
    val unread: Int? = null,
    val lastMessage: RCMessage? = null,
    val lm: String? = null
)

data class LoginData(
    val authToken: String? = null,
    val userId: String? = null,
    val me: RCUser? = null
)

data class LoginResponse(
    val status: String? = null,
    val data: LoginData? = null
)

data class UserSession(
    val userId: String,
    val authToken: String,
    val username: String,
    val name: String,
    val serverUrl: String,
    val role: String? = null
) {
    /** The name to show, or null when the account has none. */
    val displayName: String? get() = name.ifEmpty { null }
}
