package tech.velsaria.chat

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tech.velsaria.chat.data.axonml.AxonMlApi
import tech.velsaria.chat.data.models.RCChannel
import tech.velsaria.chat.data.repository.ChatRepository
import tech.velsaria.chat.data.repository.dataStore
import tech.velsaria.chat.stubs.AxonMlStub
import tech.velsaria.chat.stubs.RocketChatStub
import tech.velsaria.chat.ui.screens.AxonMLSetupColumnContent
import tech.velsaria.chat.ui.screens.HomeContent

/**
 * The app's jobs, run through MainActivity against the Rocket.Chat and AxonML stand-ins. Effects
 * run on a standard test dispatcher, so a screen's coroutine goes on on the main thread after
 * network I/O, as on a device; each job's class runs in a JVM of its own (pom.xml).
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
abstract class AppTest {
    /**
     * The empty rule starts no activity of its own, so each test brings one up: MainActivity
     * through launch(), or a bare ComponentActivity with setContent.
     */
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * Same application context as MainActivity, so a session stored by signIn() is the one a later
     * launch() finds (StartTest relies on this).
     */
    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected val repository = ChatRepository(context)
    /**
     * Binding port 0 lets the OS pick an unused port; freePort() closes its socket at once so a
     * server can bind that port.
     */
    protected val port = freePort()
    protected val url = "http://127.0.0.1:$port"
    /**
     * The path is resolved against the test JVM's working directory.
     */
    protected val rocketChat = RocketChatStub(port, File("stubs/rocketchat-data.json"))

    @Before
    fun setUp() {
        rocketChat.start()
        // Tests in one class share a JVM, so stored settings are wiped first; without this, a
        // session from an earlier test would skip Login.
        runBlocking { context.dataStore.edit { it.clear() } }
    }

    @After
    fun tearDown() {
        rocketChat.stop()
    }

    protected fun freePort() = ServerSocket(0).use { it.localPort }
    protected fun launch() = ActivityScenario.launch(MainActivity::class.java)
    protected fun signIn(server: String = url, user: String = "alice", password: String = "wonderland1") =
        runBlocking { repository.login(server, user, password).getOrThrow() }
    protected fun loggedIn() = runBlocking { repository.isLoggedIn.first() }
    /** Waits for a text outside the text fields. */
    protected fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(30_000) {
        // Text fields are left out so typed text, such as a message not yet sent, can't satisfy
        // the wait.
        rule.onAllNodes(hasText(text, substring) and hasSetTextAction().not()).fetchSemanticsNodes().isNotEmpty()
    }
    protected fun gone(text: String) = rule.onNodeWithText(text).assertDoesNotExist()
    protected fun click(text: String) = rule.onNodeWithText(text).performClick()
    protected fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    /**
     * Smaller top means higher on screen. fetchSemanticsNode throws unless exactly one node has
     * this text.
     */
    protected fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
    protected fun openDrawerItem(item: String) {
        rule.onNodeWithContentDescription("Menu").performClick()
        click(item)
    }
}

class StartTest : AppTest() {
    @Test
    fun startOpensLoginWithoutSessionAndHomeWithOne() {
        // use closes the scenario, so each launch starts a fresh activity that reads the stored
        // session again.
        launch().use { waitFor("Sign in") }
        signIn()
        launch().use {
            waitFor("general")
            gone("Sign in")
        }
    }
}

class SignInTest : AppTest() {
    @Test
    fun signInChecksFieldsServerAndPasswordThenListsRoomsAndLogsOut() {
        val scenario = launch()
        waitFor("Sign in")
        // Nothing listens on a fresh free port. The first click has empty username and password,
        // so the field check must answer before any network call.
        field("Server URL").performTextReplacement("http://127.0.0.1:${freePort()}")
        click("Sign in")
        waitFor("Enter the server URL, your username and your password")
        field("Username").performTextInput("alice")
        field("Password").performTextInput("wrong")
        click("Sign in")
        // Credentials are filled now, so the unreachable server is what gets reported.
        waitFor("Cannot reach the server", substring = true)
        field("Server URL").performTextReplacement(url)
        click("Sign in")
        // The stub answers the wrong password with 401 and error "Unauthorized".
        waitFor("Sign-in failed: Unauthorized")
        field("Password").performTextReplacement("wonderland1")
        click("Sign in")

        // Only alice's rooms, newest activity first; her private group is not on Home.
        waitFor("general")
        assertTrue(top("random") < top("general") && top("general") < top("Bob Lindqvist"))
        gone("finance")
        click("Direct")
        waitFor("Bob Lindqvist")
        gone("general")
        click("Channels")
        waitFor("general")
        gone("Bob Lindqvist")

        openDrawerItem("Log out")
        waitFor("Sign in")
        assertFalse(loggedIn())
        // Relaunching after logout shows that the stored session was cleared, not just the screen
        // changed.
        scenario.close()
        launch().use { waitFor("Sign in") }
    }

    @Test
    fun homeShowsChannelErrorRetriesAndKeepsChannelsWhenDirectMessagesFail() {
        // Flipped once the error shows, so Retry reaches a server that now lists channels. Every
        // other call, im.list included, keeps failing with 500.
        var channelsUp = false
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/v1/") { ex ->
            val call = ex.requestURI.path.substringAfterLast('/')
            val (code, body) = when {
                call == "login" -> 200 to """{"data":{"authToken":"t1","userId":"u1","me":{"username":"dana"}}}"""
                call == "channels.list.joined" && channelsUp -> 200 to """{"channels":[{"_id":"c1","t":"c","name":"lobby"}]}"""
                else -> 500 to """{"success":false,"error":"Service down"}"""
            }
            // Using the string's length as the byte count holds only because these bodies are
            // ASCII.
            ex.sendResponseHeaders(code, body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        try {
            signIn("http://127.0.0.1:${server.address.port}", "dana", "any")
            launch().use {
                waitFor("Service down")
                channelsUp = true
                click("Retry")
                waitFor("lobby")
                gone("Service down")
            }
        } finally {
            // Stopped in finally so the server goes down even when a wait times out.
            server.stop(0)
        }
    }

    @Test
    fun homeContentUnreadTabListsOnlyRoomsWithUnreadMessages() {
        // Only general has unread messages (2); random is given no unread count.
        val rooms = listOf(RCChannel("c1", "c", "general", unread = 2), RCChannel("c2", "c", "random"))
        // A bare ComponentActivity renders HomeContent alone, without MainActivity's navigation or
        // a session.
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity {
                it.setContent {
                    HomeContent(
                        PaddingValues(), mutableIntStateOf(0), mutableStateOf(false), mutableStateOf(null),
                        rememberCoroutineScope(), repository, mutableStateOf(rooms)
                    ) {}
                }
            }
            waitFor("general")
            gone("random")
        }
    }
}

class ChatTest : AppTest() {
    @Test
    fun chatShowsMessagesOldestFirstSendsAndGoesBack() {
        signIn()
        launch().use {
            // The room's name has a space: the route must carry it encoded.
            waitFor("Bob Lindqvist")
            click("Bob Lindqvist")
            waitFor("Thanks!")
            // The stub returns history newest first, so this order shows the app reversing it.
            assertTrue(top("Can you review my PR?") < top("Sure, after lunch") && top("Sure, after lunch") < top("Thanks!"))
            // A Send with an empty field must add nothing; the later checks would find a stray
            // message.
            rule.onNodeWithContentDescription("Send").performClick()
            field("Message").performTextInput("Hello from the test")
            rule.onNodeWithContentDescription("Send").performClick()
            waitFor("Hello from the test")
            assertTrue(top("Thanks!") < top("Hello from the test"))
            // No text field still holds the message, so the input was cleared after sending.
            field("Hello from the test").assertDoesNotExist()
            rule.onNodeWithContentDescription("Back").performClick()
            // After Back, Home's row shows the room's new last message as "sender: text".
            waitFor("alice: Hello from the test")
        }
    }
}

class AxonMlTest : AppTest() {
    @Test
    fun axonMlConnectsShowsStatusAndStatsKeepsSetupAndGoesOffline() {
        val today = LocalDate.now()
        val transactions = File.createTempFile("transactions", ".json").apply {
            // Today's two amounts add up to 100.25 + 149.5 = 249.75, shown as Rs.250. The 2020
            // entry counts only toward the total, so "3 all time".
            writeText("""[{"date":"$today","amount":100.25},{"date":"$today","amount":149.5},{"date":"2020-01-01","amount":9}]""")
        }
        val backendPort = freePort()
        // Given the Rocket.Chat stub's URL, so /health reports rc connected.
        val backend = AxonMlStub(backendPort, transactions, url).apply { start() }
        signIn()
        launch().use {
            waitFor("general")
            openDrawerItem("AxonML Assistant")
            waitFor("Configuration")
            field("API URL").performTextReplacement("http://127.0.0.1:$backendPort")
            field("User ID").performTextInput("ops-42")
            click("Connect")
            waitFor("Connected")
            listOf("DB: connected", "RC: connected", "2 txns", "Rs.250", "3 all time").forEach(::waitFor)

            rule.onNodeWithContentDescription("Back").performClick()
            waitFor("general")
            openDrawerItem("AxonML Assistant")
            // The setup entered before leaving is shown again on return.
            waitFor("API: http://127.0.0.1:$backendPort")
            waitFor("User: ops-42")
            // With the backend down, Refresh must show Offline.
            backend.stop()
            rule.onNodeWithContentDescription("Refresh").performClick()
            waitFor("Offline")
        }
    }

    @Test
    fun axonMlStatusRules() {
        val health = mutableStateOf<String?>(null)
        val checking = mutableStateOf(false)
        val db = mutableStateOf<String?>(null)
        val rc = mutableStateOf<String?>(null)
        val count = mutableStateOf<Int?>(null)
        val spent = mutableStateOf<Double?>(null)
        val total = mutableStateOf<Int?>(null)
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity {
                it.setContent {
                    AxonMLSetupColumnContent(
                        health, checking, rememberCoroutineScope(), AxonMlApi(), mutableStateOf(""),
                        db, rc, count, spent, total
                    )
                }
            }
            waitFor("Not checked")
            // The spinner never idles: the clock is stepped by hand while it shows.
            rule.mainClock.autoAdvance = false
            checking.value = true
            rule.waitForIdle()
            rule.mainClock.advanceTimeByFrame()
            rule.onNodeWithText("Checking...").assertExists()
            rule.onNodeWithContentDescription("Refresh").assertDoesNotExist()
            checking.value = false
            rule.mainClock.autoAdvance = true

            // An unknown status is shown as it is, without the chips.
            health.value = "degraded"
            waitFor("degraded")
            gone("DB: ?")

            health.value = "healthy"
            db.value = "connected"
            waitFor("Connected")
            waitFor("DB: connected")
            waitFor("RC: ?")
            // While total is null, the stats line is not shown.
            gone("all time")

            spent.value = 249.6
            total.value = 7
            // A null count shows as 0 txns, and 249.6 is rounded to whole rupees: Rs.250.
            listOf("0 txns", "Rs.250", "7 all time").forEach(::waitFor)
        }
    }
}

class SettingsTest : AppTest() {
    @Test
    fun settingsShowsUserAndLogsOut() {
        signIn()
        launch().use {
            waitFor("general")
            openDrawerItem("Settings")
            waitFor("Configuración")
            waitFor("alice")
            waitFor("aB3dE5fG...")
            click("Cerrar sesión")
            waitFor("Sign in")
            assertFalse(loggedIn())
        }
    }
}
