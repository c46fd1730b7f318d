/*
 * Back callback that pops the top destination off the given controller's back stack.
 */
package tech.velsaria.chat.ui.navigation

import androidx.navigation.NavHostController

internal class AxonMLSetupBack(private val navController: NavHostController) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
