/*
 * Composable route body that reads the room id, name and type from the back stack entry's
 * arguments. It shows the chat screen with those values, the shared repository and a pop-back
 * callback.
 */
package tech.velsaria.chat.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.velsaria.chat.data.repository.ChatRepository
import tech.velsaria.chat.ui.screens.ChatScreen

internal class ChatScreenRoute(
    private val repository: ChatRepository,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing argument bundle or key gives an empty string instead of null, so the chat
        // screen always gets non-null values.
        val roomId = backStackEntry.arguments?.getString("roomId") ?: ""
        val roomName = backStackEntry.arguments?.getString("roomName") ?: ""
        // Room type falls back to "c" when no roomType is supplied.
        val roomType = backStackEntry.arguments?.getString("roomType") ?: "c"
        ChatScreen(repository, roomId, roomName, roomType, onBack = ChatScreenBack(navController))
    }
}
