/*
 * Function object that writes a channel load result into Compose state, storing the list and error
 * exactly as passed.
 */
package tech.velsaria.chat.ui.screens

import androidx.compose.runtime.MutableState
import tech.velsaria.chat.data.models.RCChannel

private class ChannelsLoadedCallback(
    private val channels: MutableState<List<RCChannel>>,
    private val errorMsg: MutableState<String?>,
    private val isLoading: MutableState<Boolean>
) : (List<RCChannel>, String?) -> Unit {
    override fun invoke(loaded: List<RCChannel>, error: String?) {
        channels.value = loaded
        errorMsg.value = error
        // Loading ends even when an error is reported.
        isLoading.value = false
    }
}
