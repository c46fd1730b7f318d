/*
 * Logout callback that goes to Login and clears the back stack up to and including Home.
 */
package tech.velsaria.chat.ui.navigation

import androidx.navigation.NavHostController

internal class SettingsLoginAction(private val navController: NavHostController) : Function0<Unit> {
    override fun invoke() {
        navController.navigate(Screen.Login.route, LoginNavOptions)
    }
}
