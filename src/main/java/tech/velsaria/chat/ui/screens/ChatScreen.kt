package tech.velsaria.chat.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.velsaria.chat.data.models.RCMessage
import tech.velsaria.chat.data.repository.ChatRepository
import tech.velsaria.chat.ui.theme.Cyan
import tech.velsaria.chat.ui.theme.DarkSlate
import tech.velsaria.chat.ui.theme.DeepNavy
import tech.velsaria.chat.ui.theme.ElectricIndigo
import tech.velsaria.chat.ui.theme.Error
import tech.velsaria.chat.ui.theme.PureWhite

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(
    repository: ChatRepository,
    roomId: String,
    roomName: String,
    roomType: String,
    onBack: () -> Unit
) {
    // Newest first, as the server sends them; the list is laid out bottom-up, so the oldest
    // message sits at the top.
    var messages by remember { mutableStateOf<List<RCMessage>>(emptyList()) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var draft by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    LaunchedEffect(roomId) {
        repository.getMessages(roomId)
            .onSuccess { messages = it }
            .onFailure { errorMsg = "Could not load messages: ${it.message}" }
    }

    Scaffold(
        containerColor = DeepNavy,
        topBar = {
            TopAppBar(
                title = { Text(roomName, color = PureWhite) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = PureWhite)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkSlate)
            )
        },
        bottomBar = {
            Row(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Message") },
                    colors = fieldColors()
                )
                IconButton(onClick = {
                    val text = draft.trim()
                    if (text.isEmpty()) return@IconButton
                    scope.launch {
                        repository.sendMessage(roomId, text)
                            .onSuccess {
                                messages = listOf(it) + messages
                                draft = ""
                                errorMsg = null
                            }
                            .onFailure { errorMsg = "Could not send: ${it.message}" }
                    }
                }) {
                    Icon(Icons.Filled.Send, contentDescription = "Send", tint = ElectricIndigo)
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            errorMsg?.let { Text(it, color = Error, modifier = Modifier.padding(16.dp)) }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                reverseLayout = true,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(messages) { message ->
                    Column {
                        Text(
                            message.u?.username ?: "",
                            color = Cyan,
                            style = MaterialTheme.typography.labelMedium
                        )
                        Text(message.msg ?: "", color = PureWhite, style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
        }
    }
}
