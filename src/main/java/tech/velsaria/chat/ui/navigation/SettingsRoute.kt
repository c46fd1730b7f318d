/*
 * Composable route body that shows the settings screen. It passes the shared repository, a
 * callback that pops back, and a logout callback bound to the same controller.
 */
package tech.velsaria.chat.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import tech.velsaria.chat.data.repository.ChatRepository
import tech.velsaria.chat.ui.screens.SettingsScreen

internal class SettingsRoute(
    private val repository: ChatRepository,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        SettingsScreen(
            repository,
            onBack = SettingsBack(navController),
            onLogout = SettingsLoginAction(navController),
        )
    }
}
