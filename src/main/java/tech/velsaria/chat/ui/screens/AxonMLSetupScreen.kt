package tech.velsaria.chat.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.velsaria.chat.BuildConfig
import tech.velsaria.chat.data.axonml.AxonMlApi
import tech.velsaria.chat.data.repository.ChatRepository
import tech.velsaria.chat.ui.theme.DarkSlate
import tech.velsaria.chat.ui.theme.DeepNavy
import tech.velsaria.chat.ui.theme.Error
import tech.velsaria.chat.ui.theme.LightSlate
import tech.velsaria.chat.ui.theme.PureWhite
import tech.velsaria.chat.ui.theme.Success

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AxonMLSetupScreen(
    repository: ChatRepository,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val api = remember { AxonMlApi() }
    val showConfig = remember { mutableStateOf(true) }
    val apiUrl = remember { mutableStateOf(BuildConfig.AXONBOS_API_URL) }
    val userId = remember { mutableStateOf("") }
    val isConfigured = remember { mutableStateOf(false) }
    val isCheckingHealth = remember { mutableStateOf(false) }
    val healthStatus = remember { mutableStateOf<String?>(null) }
    val dbStatus = remember { mutableStateOf<String?>(null) }
    val rcStatus = remember { mutableStateOf<String?>(null) }
    val todayCount = remember { mutableStateOf<Int?>(null) }
    val todayTotal = remember { mutableStateOf<Double?>(null) }
    val totalTxns = remember { mutableStateOf<Int?>(null) }

    // A saved setup shows as the card's summary; nothing is called until the user checks.
    LaunchedEffect(Unit) {
        repository.getAxonMlConfig()?.let { (savedUrl, savedUser) ->
            apiUrl.value = savedUrl
            userId.value = savedUser
            isConfigured.value = true
            showConfig.value = false
        }
    }

    // Connect checks health; the quick stats follow once the backend answers healthy.
    LaunchedEffect(healthStatus.value) {
        if (healthStatus.value != "healthy") return@LaunchedEffect
        runCatching { api.getStats(apiUrl.value) }.onSuccess { stats ->
            todayCount.value = stats["today_count"]?.toString()?.toDoubleOrNull()?.toInt()
            todayTotal.value = stats["today_spent"]?.toString()?.toDoubleOrNull()
            totalTxns.value = stats["total_transactions"]?.toString()?.toDoubleOrNull()?.toInt()
        }
    }

    Scaffold(
        containerColor = DeepNavy,
        topBar = {
            TopAppBar(
                title = { Text("AxonML Setup", color = PureWhite) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = PureWhite)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkSlate)
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding)
                .verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Card(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = DarkSlate)
            ) {
                AxonMlSetupCardContent(
                    showConfig, apiUrl, userId, context, scope, isConfigured, isCheckingHealth, api,
                    healthStatus, dbStatus, rcStatus
                )
            }
            // The backend is only reached once a URL has been saved.
            if (isConfigured.value) {
                Card(
                    Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = DarkSlate)
                ) {
                    AxonMLSetupColumnContent(
                        healthStatus, isCheckingHealth, scope, api, apiUrl, dbStatus, rcStatus,
                        todayCount, todayTotal, totalTxns
                    )
                }
            }
        }
    }
}

/**
 * The Connect click: saves the URL and user id, marks the setup configured, closes the form and
 * checks the backend's health.
 */
internal class ConnectAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val apiUrl: MutableState<String>,
    private val userId: MutableState<String>,
    private val isConfigured: MutableState<Boolean>,
    private val showConfig: MutableState<Boolean>,
    private val isCheckingHealth: MutableState<Boolean>,
    private val axonMlApi: AxonMlApi,
    private val healthStatus: MutableState<String?>,
    private val dbStatus: MutableState<String?>,
    private val rcStatus: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            ChatRepository(context).saveAxonMlConfig(apiUrl.value, userId.value)
            isConfigured.value = true
            showConfig.value = false
            isCheckingHealth.value = true
            try {
                val health = axonMlApi.getHealth(apiUrl.value)
                healthStatus.value = health["status"]?.toString()
                dbStatus.value = health["database"]?.toString()
                rcStatus.value = health["rc"]?.toString()
            } catch (_: Exception) {
                healthStatus.value = "offline"
            }
            isCheckingHealth.value = false
        }
    }
}

@Composable
internal fun ConfigToggleLabel(showConfig: MutableState<Boolean>) {
    Text(if (showConfig.value) "Hide" else "Edit", color = LightSlate)
}

@Composable
internal fun ApiUrlLabel() = Text("API URL")

@Composable
internal fun UserIdLabel() = Text("User ID")

@Composable
internal fun ConnectButtonLabel() = Text("Connect")

/** A status pill, green when good and red when not. */
@Composable
internal fun StatusChip(label: String, value: String, good: Boolean) {
    val color = if (good) Success else Error
    Text(
        "$label: $value",
        color = color,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier
            .background(color.copy(alpha = 0.15f), RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 4.dp)
    )
}

@Composable
internal fun StatItem(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = PureWhite, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
        Text(label, color = LightSlate, style = MaterialTheme.typography.bodySmall)
    }
}
