package tech.velsaria.chat.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one preferences store; ChatRepository owns its keys. */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
