/*
 * Composable route body that shows the AxonML setup screen. It passes the shared repository and a
 * back callback that pops this controller's stack.
 */
package tech.velsaria.chat.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.velsaria.chat.data.repository.ChatRepository
import tech.velsaria.chat.ui.screens.AxonMLSetupScreen

internal class AxonMLSetupRoute(
    private val repository: ChatRepository,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A new callback object is built on each call, but each one pops the same stack because it
        // holds only the controller.
        AxonMLSetupScreen(repository, onBack = AxonMLSetupBack(navController))
    }
}
