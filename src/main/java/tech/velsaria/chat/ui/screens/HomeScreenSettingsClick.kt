/*
 * Click handler that closes the drawer and calls onSettingsClick.
 */
package tech.velsaria.chat.ui.screens

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class HomeScreenSettingsClick(
    private val scope: CoroutineScope,
    private val onSettingsClick: () -> Unit,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        // The close is not awaited, so onSettingsClick runs right away while the drawer may still
        // be closing.
        scope.launch { drawerState.close() }
        onSettingsClick()
    }
}
