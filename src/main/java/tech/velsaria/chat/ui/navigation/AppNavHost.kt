package tech.velsaria.chat.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import tech.velsaria.chat.data.repository.ChatRepository
import tech.velsaria.chat.ui.screens.HomeScreen
import tech.velsaria.chat.ui.screens.LoginScreen

/** The app's navigation graph, starting at [startDestination]. */
@Composable
fun AppNavHost(repository: ChatRepository, startDestination: String) {
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = startDestination) {
        composable(Screen.Login.route) {
            LoginScreen(repository, onLoginSuccess = {
                navController.navigate(Screen.Home.route) { popUpTo(Screen.Login.route, InclusivePopUpTo) }
            })
        }
        composable(Screen.Home.route) {
            HomeScreen(
                repository,
                onChannelClick = { room ->
                    navController.navigate(
                        Screen.Chat.createRoute(room._id, room.fname ?: room.name ?: "", room.t ?: "c")
                    )
                },
                onAxonMLClick = { navController.navigate(Screen.AxonMLSetup.route) },
                onSettingsClick = { navController.navigate(Screen.Settings.route) },
                onLogout = { navController.navigate(Screen.Login.route, LoginNavOptions) },
            )
        }
        composable(Screen.Chat.route) { ChatScreenRoute(repository, navController)(this, it) }
        composable(Screen.Settings.route) { SettingsRoute(repository, navController)(this, it) }
        composable(Screen.AxonMLSetup.route) { AxonMLSetupRoute(repository, navController)(this, it) }
    }
}
