package tech.velsaria.chat.ui.navigation

import androidx.navigation.NavOptionsBuilder

// Clears the back stack up to and including Home.
internal object LoginNavOptions : Function1<NavOptionsBuilder, Unit> {
    /**
     * After this, back from Login cannot return to Home or anything above it.
     */
    override fun invoke(navOptions: NavOptionsBuilder) {
        navOptions.popUpTo(Screen.Home.route, InclusivePopUpTo)
    }
}
