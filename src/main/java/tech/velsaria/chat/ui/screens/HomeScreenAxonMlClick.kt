/*
 * Click handler that closes the drawer and calls onAxonMLClick.
 */
package tech.velsaria.chat.ui.screens

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class HomeScreenAxonMlClick(
    private val scope: CoroutineScope,
    private val onAxonMLClick: () -> Unit,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        // The close is launched and not awaited, so the callback below runs without waiting for
        // the drawer to close.
        scope.launch { drawerState.close() }
        onAxonMLClick()
    }
}
