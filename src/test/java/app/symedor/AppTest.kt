package app.symedor

import android.os.Looper
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import app.symedor.stub.ApiServer
import app.symedor.stub.allowPatch
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each test gets the stand-in server, freshly seeded, and launches MainActivity as the system would. */
@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
abstract class AppTest {
    lateinit var server: ApiServer

    @Before
    fun startServer() {
        allowPatch()
        server = ApiServer().start()
        System.setProperty("symedor.api", server.base)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    fun ComposeUiTest.launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        setContent { activity.content!!() }
    }

    /** Waits for [text], running the main looper, where MainScope's work runs, meanwhile. */
    fun ComposeUiTest.waitFor(text: String, substring: Boolean = false) = waitUntil(timeoutMillis = 10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun ComposeUiTest.signIn(email: String = "mei@example.com", password: String = "mei-pass") {
        launch()
        onNodeWithText("Email").performTextInput(email)
        onNodeWithText("Password").performTextInput(password)
        onNodeWithText("Sign in").performClick()
        waitFor("Settings")
    }
}
