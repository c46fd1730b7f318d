package tech.velsaria.chat.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.velsaria.chat.BuildConfig
import tech.velsaria.chat.data.repository.ChatRepository
import tech.velsaria.chat.ui.theme.DeepNavy
import tech.velsaria.chat.ui.theme.ElectricIndigo
import tech.velsaria.chat.ui.theme.Error
import tech.velsaria.chat.ui.theme.LightSlate
import tech.velsaria.chat.ui.theme.PureWhite
import tech.velsaria.chat.ui.theme.SlateGray

@Composable
fun LoginScreen(
    repository: ChatRepository,
    onLoginSuccess: () -> Unit
) {
    var serverUrl by remember { mutableStateOf(BuildConfig.ROCKETCHAT_URL) }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Scaffold(containerColor = DeepNavy) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "AXON Chat",
                color = PureWhite,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium
            )
            Text("Sign in to your Rocket.Chat server", color = LightSlate)
            OutlinedTextField(
                value = serverUrl,
                onValueChange = { serverUrl = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Server URL") },
                singleLine = true,
                colors = fieldColors()
            )
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Username") },
                singleLine = true,
                colors = fieldColors()
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                colors = fieldColors()
            )
            errorMsg?.let { Text(it, color = Error, style = MaterialTheme.typography.bodyMedium) }
            Button(
                onClick = {
                    val server = serverUrl.trim().trimEnd('/')
                    if (server.isEmpty() || username.isBlank() || password.isEmpty()) {
                        errorMsg = "Enter the server URL, your username and your password"
                        return@Button
                    }
                    isLoading = true
                    errorMsg = null
                    scope.launch {
                        // The server is checked first, so an unreachable one is not reported as
                        // a wrong password.
                        errorMsg = repository.checkServer(server).exceptionOrNull()
                            ?.let { "Cannot reach the server: ${it.message}" }
                            ?: repository.login(server, username.trim(), password).exceptionOrNull()
                                ?.let { "Sign-in failed: ${it.message}" }
                        isLoading = false
                        if (errorMsg == null) onLoginSuccess()
                    }
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ElectricIndigo)
            ) {
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp, color = PureWhite)
                } else {
                    Text("Sign in")
                }
            }
        }
    }
}

/** Text field colours for the dark screens. */
@Composable
internal fun fieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = PureWhite,
    unfocusedTextColor = LightSlate,
    focusedBorderColor = ElectricIndigo,
    unfocusedBorderColor = SlateGray,
    focusedLabelColor = ElectricIndigo,
    unfocusedLabelColor = LightSlate,
    cursorColor = ElectricIndigo
)
