package tech.velsaria.chat.ui.screens

import androidx.compose.runtime.MutableState
import tech.velsaria.chat.data.models.RCChannel

/**
 * Writes loaded channels and any error into Compose state, then clears the loading flag; the error
 * is overwritten even when null.
 */
private class ChannelsLoadedCallback(
    private val channelsDelegate: MutableState<List<RCChannel>>,
    private val errorMsgDelegate: MutableState<String?>,
    private val isLoadingDelegate: MutableState<Boolean>
) : (List<RCChannel>, String?) -> Unit {
    override fun invoke(chans: List<RCChannel>, err: String?) {
        channelsDelegate.value = chans
        errorMsgDelegate.value = err
        isLoadingDelegate.value = false
    }
}
