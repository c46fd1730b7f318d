package tech.velsaria.chat.ui.navigation

import androidx.navigation.PopUpToBuilder

// Also removes the popUpTo destination itself from the back stack.
internal object InclusivePopUpTo : Function1<PopUpToBuilder, Unit> {
    /**
     * Setting inclusive also pops the target destination itself.
     */
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
