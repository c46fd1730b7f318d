/*
 * Shows a read-only settings page: the signed-in user's session details, followed by fixed app,
 * encryption and model values, each rendered as an icon/label/value row by SettingsRow. The
 * session is fetched once from the repository when the screen first composes, and it stays null
 * until then, so the account rows show "-" at first. Logging out runs in a coroutine that awaits
 * repository.logout() before handing control back through onLogout, so the caller navigates only
 * after the repository has finished.
 */
package tech.velsaria.chat.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Thermostat
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.velsaria.chat.data.models.UserSession
import tech.velsaria.chat.data.repository.ChatRepository
import tech.velsaria.chat.ui.theme.DarkSlate
import tech.velsaria.chat.ui.theme.DeepNavy
import tech.velsaria.chat.ui.theme.Error
import tech.velsaria.chat.ui.theme.LightSlate
import tech.velsaria.chat.ui.theme.PureWhite
import tech.velsaria.chat.ui.theme.WarningAmber

/**
 * The opt-in is required because TopAppBar and its defaults are experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    repository: ChatRepository,
    onBack: () -> Unit,
    onLogout: () -> Unit,
) {
    // Held with remember, so the value survives recompositions but is reset if the composable
    // leaves the composition. While it is null, every account row falls back to "-".
    var session by remember { mutableStateOf<UserSession?>(null) }
    // This scope is tied to the composition, so a logout still in progress is cancelled if the
    // screen is removed.
    val scope = rememberCoroutineScope()

    // The constant key runs the load only once, on first composition, and recompositions do not
    // restart it. Assigning the result updates the state and triggers a redraw of the account
    // rows.
    LaunchedEffect(Unit) { session = repository.getSession() }

    Scaffold(
        containerColor = DeepNavy,
        topBar = {
            TopAppBar(
                title = { Text("Configuración", color = PureWhite) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, null, tint = PureWhite)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DeepNavy),
            )
        }
    ) { padding ->
        Column(
            modifier            = Modifier.fillMaxSize().padding(padding)
                .verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = DarkSlate)) {
                Column(Modifier.padding(20.dp)) {
                    SettingsRow(Icons.Filled.Person, "Usuario", session?.username ?: "-")
                    SettingsRow(Icons.Filled.AdminPanelSettings, "Rol", session?.role ?: "-")
                    // take(8) keeps at most the first eight characters and always appends "...".
                    // For example, "a1b2c3d4e5" shows as "a1b2c3d4...", and a five-character ID is
                    // shown whole with "..." after it.
                    SettingsRow(Icons.Filled.Fingerprint, "ID", session?.userId?.take(8)?.let { "$it..." } ?: "-")
                    // This value is fixed text, not something read from the session.
                    SettingsRow(Icons.Filled.Lock, "Clave maestra", "Activa", valueColor = WarningAmber)
                }
            }

            // Every value in this card is a literal string; nothing here is read from the
            // repository.
            Card(
                Modifier.fillMaxWidth(),
                shape  = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = DarkSlate),
            ) {
                Column(Modifier.padding(20.dp)) {
                    SettingsRow(Icons.Filled.Info, "Versión", "1.0.0")
                    SettingsRow(Icons.Filled.Cloud, "Backend", "203.0.113.46")
                    SettingsRow(Icons.Filled.Security, "Cifrado", "AES-256 ON-DEVICE")
                    SettingsRow(Icons.Filled.Key, "Clave", "PBKDF2+SHA-256 (600K iter)")
                }
            }

            // Model settings are also displayed as fixed strings and are not read from any
            // configuration in this screen.
            Card(
                Modifier.fillMaxWidth(),
                shape  = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = DarkSlate),
            ) {
                Column(Modifier.padding(20.dp)) {
                    SettingsRow(Icons.Filled.Layers, "GPU Layers", "-1 (Máximo GPU)")
                    SettingsRow(Icons.Filled.Memory, "Context Size", "8192 tokens")
                    SettingsRow(Icons.Filled.Thermostat, "Temperatura", "0.3 (Técnico)")
                    SettingsRow(Icons.Filled.Psychology, "Modelo", "Qwen2.5-Coder-7B-Q8_0")
                }
            }

            Button(
                onClick = {
                    scope.launch {
                        // logout() is awaited before onLogout runs. If it throws, the coroutine
                        // stops and onLogout is never called.
                        repository.logout()
                        onLogout()
                    }
                },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape     = RoundedCornerShape(12.dp),
                colors    = ButtonDefaults.buttonColors(containerColor = Error.copy(alpha = 0.15f)),
            ) { Text("Cerrar sesión", color = Error) }

            // The column's 16dp spacing applies on both sides of this spacer, so the footer sits
            // 16 + 32 + 16 = 64dp below the button.
            Spacer(Modifier.height(32.dp))
            Text(
                "AxonBOS Chat v1.0.0\nPowered by Axon Intelligence",
                style    = MaterialTheme.typography.bodySmall,
                color    = LightSlate.copy(alpha = 0.5f),
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
        }
    }
}

/**
 * Lays out one row: a small icon, then the label filling the free width, then the value pushed to
 * the right edge in valueColor, which defaults to the muted LightSlate.
 */
@Composable
private fun SettingsRow(icon: ImageVector, label: String, value: String, valueColor: Color = LightSlate) {
    Row(
        modifier         = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null because the label text beside the icon already names the
        // row.
        Icon(icon, null, Modifier.size(18.dp), tint = LightSlate)
        Spacer(Modifier.width(12.dp))
        // Because of the weight, the unweighted value is measured first and the label takes the
        // remaining width, so a long label wraps instead of pushing the value off screen.
        Text(label, style = MaterialTheme.typography.bodyMedium, color = PureWhite, modifier = Modifier.weight(1f))
        Text(value, style = MaterialTheme.typography.bodyMedium, color = valueColor)
    }
}
