/*
 * Fills a navigation drawer sheet with a header for the signed-in user, then AxonML and Settings
 * entries, and a Logout entry at the bottom. Each entry is wrapped in HomeScreenDrawerItemClick,
 * so a tap first closes drawerState within scope and then calls the matching callback. The header
 * reads sessionState.value during composition, so it recomposes when the session changes. A null
 * session shows a blank name, a bare '@' and the letter 'A'.
 */
package tech.velsaria.chat.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import tech.velsaria.chat.data.models.UserSession
import tech.velsaria.chat.ui.theme.DeepNavy
import tech.velsaria.chat.ui.theme.ElectricIndigo
import tech.velsaria.chat.ui.theme.LightSlate
import tech.velsaria.chat.ui.theme.PureWhite

/**
 * Declared on ColumnScope so that Modifier.weight is available; it must be called from inside a
 * Column, such as the drawer sheet's content.
 */
@Composable
internal fun ColumnScope.HomeScreenDrawerSheetContent(
    sessionState: MutableState<UserSession?>,
    scope: CoroutineScope,
    onAxonMLClick: () -> Unit,
    drawerState: DrawerState,
    onSettingsClick: () -> Unit,
    onLogout: () -> Unit
) {
    // Drawer Header
    Column(
        modifier = Modifier.fillMaxWidth().background(DeepNavy).padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A 56dp circular avatar with the initial centred inside it.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(ElectricIndigo),
            contentAlignment = Alignment.Center
        ) {
            // First letter of the name, else of the username, else 'A'
            val initial = (sessionState.value?.name?.firstOrNull()
                ?: sessionState.value?.username?.firstOrNull()
                ?: 'A').uppercase()
            // Example: an empty name gives null from firstOrNull, so the username "zed" yields
            // "Z". uppercase on a Char returns a String, which Text takes directly.
            Text(
                text = initial,
                color = PureWhite,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        // A null session or null name renders an empty string here instead of hiding the row.
        Text(
            text = sessionState.value?.name ?: "",
            color = PureWhite,
            style = MaterialTheme.typography.titleMedium
        )
        // The '@' is always prepended, so a missing username shows only '@'.
        Text(
            text = "@" + (sessionState.value?.username ?: ""),
            color = LightSlate,
            style = MaterialTheme.typography.bodySmall
        )
    }
    Spacer(modifier = Modifier.height(8.dp))
    // Drawer Items
    NavigationDrawerItem(
        label = { Text("AxonML") },
        selected = false,
        onClick = HomeScreenDrawerItemClick(scope, drawerState, onAxonMLClick),
        modifier = Modifier.padding(horizontal = 12.dp),
        icon = { Icon(Icons.Default.Star, contentDescription = null) }
    )
    NavigationDrawerItem(
        label = { Text("Settings") },
        selected = false,
        onClick = HomeScreenDrawerItemClick(scope, drawerState, onSettingsClick),
        modifier = Modifier.padding(horizontal = 12.dp),
        icon = { Icon(Icons.Default.Settings, contentDescription = null) }
    )
    // The weighted spacer takes all leftover height, which pushes Logout to the bottom of the
    // sheet. It needs the ColumnScope receiver.
    Spacer(modifier = Modifier.weight(1f))
    // Logout also closes the drawer before onLogout runs.
    NavigationDrawerItem(
        label = { Text("Logout") },
        selected = false,
        onClick = HomeScreenDrawerItemClick(scope, drawerState, onLogout),
        modifier = Modifier.padding(horizontal = 12.dp),
        icon = { Icon(Icons.Default.ExitToApp, contentDescription = null) }
    )
    // The bottom gap keeps Logout away from the sheet's edge.
    Spacer(modifier = Modifier.height(24.dp))
}
