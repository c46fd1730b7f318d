/*
 * Back callback for the chat screen; each call pops one entry off the controller's back stack.
 */
package tech.velsaria.chat.ui.navigation

import androidx.navigation.NavHostController

internal class ChatScreenBack(private val navController: NavHostController) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
