package tech.velsaria.chat.ui.navigation

import android.net.Uri

/** The app's destinations and their routes. */
sealed class Screen(val route: String) {
    data object Login : Screen("login")
    data object Home : Screen("home")
    data object Settings : Screen("settings")
    data object AxonMLSetup : Screen("axonml_setup")

    data object Chat : Screen("chat/{roomId}/{roomName}/{roomType}") {
        /** Each argument is encoded, so a name with spaces or a slash still matches the route. */
        fun createRoute(roomId: String, roomName: String, roomType: String): String =
            "chat/${Uri.encode(roomId)}/${Uri.encode(roomName)}/${Uri.encode(roomType)}"
    }
}
