/*
 * Shows the signed-in home screen: it loads the user session and a combined list of conversations
 * once, then presents them in tabs inside a side navigation drawer. The LaunchedEffect reads the
 * session, then calls loadChannels, whose callback writes the remembered channels, errorMsg and
 * isLoading values. The body reads those values to choose between a spinner, an error with a retry
 * button, an empty message or a scrolling list of ChannelTile rows. The drawer and the top bar
 * share one drawerState. Drawer entries close the drawer and hand navigation to the caller's
 * callbacks; the log-out entry first waits for the repository's logout to return.
 */
package tech.velsaria.chat.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Tag
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import tech.velsaria.chat.data.models.RCChannel
import tech.velsaria.chat.data.models.UserSession
import tech.velsaria.chat.data.repository.ChatRepository
import tech.velsaria.chat.ui.theme.Cyan
import tech.velsaria.chat.ui.theme.DarkSlate
import tech.velsaria.chat.ui.theme.DeepNavy
import tech.velsaria.chat.ui.theme.ElectricIndigo
import tech.velsaria.chat.ui.theme.Error
import tech.velsaria.chat.ui.theme.LightSlate
import tech.velsaria.chat.ui.theme.PureWhite
import tech.velsaria.chat.ui.theme.Violet

// ─── HOME SCREEN ───────────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    repository: ChatRepository,
    onChannelClick: (RCChannel) -> Unit,
    onAxonMLClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onLogout: () -> Unit
) {
    // These values are held with remember rather than rememberSaveable, so they survive
    // recomposition but are reset if the screen leaves the composition, and the effect then loads
    // everything again.
    var channels by remember { mutableStateOf<List<RCChannel>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Tab index 0 is All, 1 is Direct and 2 is Channels; the when block that filters the list
    // further down relies on these same numbers.
    var selectedTab by remember { mutableIntStateOf(0) }
    var session by remember { mutableStateOf<UserSession?>(null) }
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)

    // Keyed on Unit, this effect runs once when the screen enters the composition, not on every
    // recomposition. The session read finishes before the channel load starts, because both calls
    // are suspending and run in sequence.
    LaunchedEffect(Unit) {
        session = repository.getSession()
        // The callback is the only writer of the loaded state here. It clears isLoading last, so
        // the spinner stays up until both the list and the error value are set.
        loadChannels(repository) { loaded, error ->
            channels = loaded
            errorMsg = error
            isLoading = false
        }
    }

    // The drawer wraps the whole Scaffold. The same drawerState is opened by the menu button in
    // the top bar and closed by the drawer entries.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(drawerContainerColor = DarkSlate) {
                Column(modifier = Modifier.padding(24.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column {
                            // The name falls back from displayName to username to "User", so
                            // "User" also shows while the session has not loaded yet.
                            Text(
                                session?.displayName ?: session?.username ?: "User",
                                color = PureWhite,
                                style = MaterialTheme.typography.titleMedium
                            )
                            Text(
                                "Online",
                                color = Cyan,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }

                    // This space separates the user header from the navigation entries.
                    Spacer(Modifier.height(24.dp))

                    // The drawer close is launched in its own coroutine and onAxonMLClick is
                    // called at once, so navigation does not wait for the close animation to
                    // finish.
                    NavigationDrawerItem(
                        label = { Text("AxonML Assistant", color = PureWhite) },
                        selected = false,
                        icon = {
                            Icon(
                                Icons.Default.AutoAwesome,
                                contentDescription = null,
                                tint = ElectricIndigo
                            )
                        },
                        onClick = {
                            scope.launch { drawerState.close() }
                            onAxonMLClick()
                        },
                        colors = NavigationDrawerItemDefaults.colors(
                            unselectedContainerColor = DarkSlate
                        )
                    )

                    // Like the assistant entry, this one starts closing the drawer and calls
                    // onSettingsClick right away.
                    NavigationDrawerItem(
                        label = { Text("Settings", color = PureWhite) },
                        selected = false,
                        icon = {
                            Icon(
                                Icons.Default.Settings,
                                contentDescription = null,
                                tint = LightSlate
                            )
                        },
                        onClick = {
                            scope.launch { drawerState.close() }
                            onSettingsClick()
                        },
                        colors = NavigationDrawerItemDefaults.colors(
                            unselectedContainerColor = DarkSlate
                        )
                    )

                    // In the column this weight takes up the leftover height, which pushes the
                    // log-out entry to the bottom of the drawer sheet.
                    Spacer(Modifier.weight(1f))

                    NavigationDrawerItem(
                        label = { Text("Log out", color = Error) },
                        selected = false,
                        icon = {
                            Icon(
                                Icons.Default.Logout,
                                contentDescription = null,
                                tint = Error
                            )
                        },
                        onClick = {
                            scope.launch {
                                // logout is awaited inside the coroutine, so onLogout runs only
                                // after the repository call has returned normally.
                                repository.logout()
                                onLogout()
                            }
                        },
                        colors = NavigationDrawerItemDefaults.colors(
                            unselectedContainerColor = DarkSlate
                        )
                    )
                }
            }
        }
    ) {
        // The Scaffold's padding is applied to the content column so the tabs start below the top
        // app bar.
        Scaffold(
            containerColor = DeepNavy,
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            "AXON Chat",
                            color = PureWhite,
                            style = MaterialTheme.typography.titleLarge
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = { scope.launch { drawerState.open() } }) {
                            // This is the only icon on the screen with a content description, so
                            // screen readers announce the menu button.
                            Icon(
                                Icons.Default.Menu,
                                contentDescription = "Menu",
                                tint = PureWhite
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = DarkSlate)
                )
            }
        ) { padding ->
            Column(modifier = Modifier.fillMaxSize().padding(padding)) {
                // Tabs
                TabRow(
                    selectedTabIndex = selectedTab,
                    containerColor = DeepNavy,
                    contentColor = PureWhite
                ) {
                    // Each tab only changes selectedTab. Filtering happens when the list is next
                    // composed, so switching tabs never reloads data from the repository.
                    Tab(
                        selected = selectedTab == 0,
                        onClick = { selectedTab = 0 },
                        text = { Text("All") }
                    )
                    Tab(
                        selected = selectedTab == 1,
                        onClick = { selectedTab = 1 },
                        text = { Text("Direct") }
                    )
                    Tab(
                        selected = selectedTab == 2,
                        onClick = { selectedTab = 2 },
                        text = { Text("Channels") }
                    )
                }

                // Loading takes priority over an error, and an error takes priority over the list.
                // During a retry, the spinner replaces the old error at once.
                if (isLoading) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = ElectricIndigo)
                    }
                } else if (errorMsg != null) {
                    Box(
                        modifier = Modifier.fillMaxSize().padding(32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // errorMsg is a delegated var, so Kotlin cannot smart-cast it after
                            // the null check above. The elvis operator gives Text a non-null
                            // String.
                            Text(
                                errorMsg ?: "Unknown error",
                                color = Error,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Spacer(Modifier.height(12.dp))
                            Button(
                                onClick = {
                                    scope.launch {
                                        // The spinner is shown and the old error is cleared before
                                        // the reload starts. The same callback as the first load
                                        // then writes the new result.
                                        isLoading = true
                                        errorMsg = null
                                        loadChannels(repository) { loaded, error ->
                                            channels = loaded
                                            errorMsg = error
                                            isLoading = false
                                        }
                                    }
                                },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = ElectricIndigo
                                )
                            ) {
                                Text("Retry")
                            }
                        }
                    }
                } else {
                    // Direct keeps only type "d" and Channels keeps only type "c". Any other type,
                    // such as "p", appears only under All. For example, a list with types c, d and
                    // p shows one row under each of Direct and Channels, and all three under All.
                    val filtered = when (selectedTab) {
                        1 -> channels.filter { it.t == "d" }
                        2 -> channels.filter { it.t == "c" }
                        else -> channels
                    }

                    // The empty message is also shown when data loaded but the chosen tab filters
                    // every item out, for example the Direct tab when there are no "d"
                    // conversations.
                    if (filtered.isEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("No conversations yet", color = LightSlate)
                        }
                    } else {
                        // The list shows conversations in the order loadChannels sorted them.
                        // Filtering keeps that order.
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            items(filtered) { channel ->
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
}

/**
 * Draws one conversation row: a tinted type icon, the name with an unread badge, and an optional
 * preview of the last message. The whole row calls onClick.
 */
@Composable
internal fun ChannelTile(channel: RCChannel, onClick: () -> Unit) {
    // clickable comes before padding in the modifier chain, so the touch area and ripple cover the
    // padded edges as well.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The tile's background, icon and tint all follow channel.t. Type "c" gets indigo with a
        // tag, "p" gets violet with a lock, and any other value, including "d", gets cyan with a
        // person icon.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(
                    when (channel.t) {
                        "c" -> ElectricIndigo.copy(alpha = 0.2f)
                        "p" -> Violet.copy(alpha = 0.2f)
                        else -> Cyan.copy(alpha = 0.2f)
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = when (channel.t) {
                    "c" -> Icons.Outlined.Tag
                    "p" -> Icons.Outlined.Lock
                    else -> Icons.Outlined.Person
                },
                contentDescription = null,
                tint = when (channel.t) {
                    "c" -> ElectricIndigo
                    "p" -> Violet
                    else -> Cyan
                },
                modifier = Modifier.size(22.dp)
            )
        }

        Spacer(Modifier.width(12.dp))

        // The weighted text column takes all the width left after the icon and the spacer.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name falls back from fname to name to "Unknown". Its weight keeps the unread
                // badge on screen while a long name is cut off with an ellipsis.
                Text(
                    text = channel.fname ?: channel.name ?: "Unknown",
                    color = PureWhite,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                // A null unread count counts as zero, and the badge appears only for counts above
                // zero.
                val unread = channel.unread ?: 0
                if (unread > 0) {
                    Spacer(Modifier.width(8.dp))
                    Box(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(ElectricIndigo)
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Counts above 99 are capped for display: 150 shows "99+", while 99 shows
                        // "99".
                        Text(
                            if (unread > 99) "99+" else unread.toString(),
                            color = PureWhite,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
            }
            // A preview appears only when the last message has non-null text. Without it, the
            // column holds just the name row.
            channel.lastMessage?.msg?.let { msg ->
                val sender = channel.lastMessage?.u?.username ?: ""
                Text(
                    text = if (sender.isNotEmpty()) "$sender: $msg" else msg,
                    color = LightSlate,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
        }
    }
}

// Loads channels and direct messages, newest activity first; stops with an error if channels fail.
private suspend fun loadChannels(
    repository: ChatRepository,
    onResult: (List<RCChannel>, String?) -> Unit
) {
    // Channels and direct messages are gathered into one list, so both kinds are sorted together.
    val allChannels = mutableListOf<RCChannel>()

    // getChannels returns a Kotlin Result. getOrThrow is reached only after isSuccess, so it
    // returns the value and does not throw here.
    val channelsResult = repository.getChannels()
    if (channelsResult.isSuccess) allChannels.addAll(channelsResult.getOrThrow())
    // Any channel failure ends the load here and reports an empty list with the exception's
    // message, or "Unknown error" when it has none, so the error branch always shows.
    channelsResult.exceptionOrNull()?.let {
        onResult(emptyList(), it.message ?: "Unknown error")
        return
    }

    // A failed direct-message request is not reported. The success check skips its items, and the
    // load ends with the channels alone and a null error.
    val dmResult = repository.getDirectMessages()
    if (dmResult.isSuccess) allChannels.addAll(dmResult.getOrThrow())

    // Sorting compares lm as text, newest first as described above. A missing lm becomes the empty
    // string, which sorts after every non-empty value in descending order. For example, values
    // "b", null and "a" come out as "b", "a", then the null one.
    onResult(allChannels.sortedByDescending { it.lm ?: "" }, null)
}
