/*
 * Draws the home screen body: a three-tab strip above a spinner, an error panel with a retry
 * button, or a list of conversations filtered by tab. All state is passed in as mutable holders,
 * so the caller owns it and this composable both reads and writes it. Retry clears the error, sets
 * loading, and then refreshes rooms through the repository in the caller's scope before publishing
 * the new list. Switching tabs only changes the filter and never reloads data.
 */
package tech.velsaria.chat.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import tech.velsaria.chat.data.models.RCChannel
import tech.velsaria.chat.data.repository.ChatRepository
import tech.velsaria.chat.ui.theme.DeepNavy
import tech.velsaria.chat.ui.theme.ElectricIndigo
import tech.velsaria.chat.ui.theme.LightSlate

/**
 * Reading the state holders during composition subscribes this function to them, so any write,
 * here or by the caller, recomposes it.
 */
@Composable
internal fun HomeContent(
    padding: PaddingValues,
    selectedTab: MutableIntState,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    scope: CoroutineScope,
    repository: ChatRepository,
    channels: MutableState<List<RCChannel>>,
    onChannelClick: (RCChannel) -> Unit,
) {
    Column(modifier = Modifier.padding(padding)) {
        // The tab order must match the indices that the filter below tests: 0 is unread, 1 is
        // people, and any other value shows all conversations.
        TabRow(
            selectedTabIndex = selectedTab.intValue,
            containerColor = DeepNavy,
            contentColor = ElectricIndigo,
            indicator = {
                TabRowDefaults.SecondaryIndicator(
                    color = ElectricIndigo
                )
            }
        ) {
            Tab(
                selected = selectedTab.intValue == 0,
                onClick = { selectedTab.intValue = 0 },
                text = { Text("Unread") }
            )
            Tab(
                selected = selectedTab.intValue == 1,
                onClick = { selectedTab.intValue = 1 },
                text = { Text("People") }
            )
            Tab(
                selected = selectedTab.intValue == 2,
                onClick = { selectedTab.intValue = 2 },
                text = { Text("All") }
            )
        }

        when {
            // Loading is checked before the error, so the spinner wins if both are set.
            isLoading.value -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = ElectricIndigo)
                }
            }
            errorMsg.value != null -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Default.CloudOff,
                            contentDescription = null,
                            modifier = Modifier.size(48.dp),
                            tint = LightSlate
                        )
                        Spacer(Modifier.height(16.dp))
                        // This branch runs only when the message is non-null, so the fallback text
                        // exists only to satisfy the nullable type.
                        Text(errorMsg.value ?: "Error", color = LightSlate)
                        Spacer(Modifier.height(16.dp))
                        // Clearing the error and setting loading before the launch switches the
                        // screen to the spinner at once. The coroutine then clears loading and
                        // assigns the fresh list with no suspension point between the two writes.
                        OutlinedButton(onClick = {
                            isLoading.value = true
                            errorMsg.value = null
                            scope.launch {
                                repository.refreshRooms()
                                isLoading.value = false
                                // Rooms are read only after refreshRooms has returned, so the list
                                // reflects the refresh.
                                channels.value = repository.getRooms()
                            }
                        }) {
                            Text("Retry")
                        }
                    }
                }
            }
            else -> {
                val filteredChannels = channels.value.filter { ch ->
                    when (selectedTab.intValue) {
                        // A null unread count is treated as zero, so a channel with an unread
                        // count of 3 appears here and a channel with null does not.
                        0 -> (ch.unread ?: 0) > 0      // Unread conversations of any type
                        // Only channels whose type is exactly "d" pass, so every other type is
                        // left out of this tab.
                        1 -> ch.t == "d"               // Direct messages
                        else -> true
                    }
                }

                // This message also appears when channels exist but the current tab's filter
                // rejects all of them.
                if (filteredChannels.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No conversations yet", color = LightSlate)
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(vertical = 8.dp)
                    ) {
                        // Keying by _id keeps each row's state tied to its channel when the list
                        // changes, and LazyColumn requires these keys to be unique.
                        items(filteredChannels, key = { it._id }) { channel ->
                            ChannelTile(
                                channel = channel,
                                onClick = { onChannelClick(channel) }
                            )
                        }
                    }
                }
            }
        }
    }
}
