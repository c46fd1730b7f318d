/*
 * Drawer click handlers as function objects; each call launches in the given scope because
 * DrawerState's open and close suspend while they animate.
 */
package tech.velsaria.chat.ui.screens

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HomeScreenDrawerItemClick(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val onClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // close suspends until the animation ends, so onClick runs only after the drawer has
            // shut.
            drawerState.close()
            onClick()
        }
    }
}

// Opens the navigation drawer.
internal class HomeScreenOpenDrawerClick(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            drawerState.open()
        }
    }
}
