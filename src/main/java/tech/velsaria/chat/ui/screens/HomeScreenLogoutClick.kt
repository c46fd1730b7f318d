/*
 * Logout click handler that runs the repository logout, the drawer close and onLogout in order
 * within one coroutine.
 */
package tech.velsaria.chat.ui.screens

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.velsaria.chat.data.repository.ChatRepository

private class HomeScreenLogoutClick(
    private val scope: CoroutineScope,
    private val repository: ChatRepository,
    private val drawerState: DrawerState,
    private val onLogout: () -> Unit
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // onLogout fires only after logout returns and the drawer close finishes.
            repository.logout()
            drawerState.close()
            onLogout()
        }
    }
}
