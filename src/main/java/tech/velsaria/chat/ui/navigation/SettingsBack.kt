/*
 * Back callback for settings that pops one entry off the controller's back stack.
 */
package tech.velsaria.chat.ui.navigation

import androidx.navigation.NavHostController

internal class SettingsBack(private val navController: NavHostController) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
