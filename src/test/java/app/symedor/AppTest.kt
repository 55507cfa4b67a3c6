/*
 * Base class for the Robolectric tests. Before each test it starts an ApiServer and points Api at
 * it through the symedor.api system property, and it stops the server after. It also offers
 * ComposeUiTest helpers that build on each other: waitFor polls waitOn, which runs the main
 * looper, and signIn and tab pair each click with a waitFor so the next step sees the screen the
 * click led to.
 */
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
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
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

    /**
     * Same Monday calculation as MainActivity, so the tests and the app ask for the same week.
     */
    val week: String = LocalDate.now().with(DayOfWeek.MONDAY).toString()

    fun ComposeUiTest.launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        setContent { activity.content!!() }
        return activity
    }

    /** Waits for [condition], running the main looper, where MainScope's work runs, meanwhile. */
    fun ComposeUiTest.waitOn(condition: () -> Boolean) = waitUntil(timeoutMillis = 10_000) {
        // Runs pending main-looper work on each poll, or coroutines posted there would never
        // finish; gives up after 10 seconds.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    fun ComposeUiTest.waitFor(text: String, substring: Boolean = false) =
        waitOn { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Signs in through the sign-in screen; [launch] false signs in again on the screen shown. */
    fun ComposeUiTest.signIn(email: String = "mei@example.com", lang: Lang = Lang.EN, launch: Boolean = true): MainActivity? {
        val activity = if (launch) launch() else null
        waitFor(tr(lang, "Sign in", "登录"))
        onNodeWithText(tr(lang, "Email", "邮箱")).performTextInput(email)
        // The password is the email's part before "@" followed by "-pass".
        onNodeWithText(tr(lang, "Password", "密码")).performTextInput(email.substringBefore("@") + "-pass")
        onNodeWithText(tr(lang, "Sign in", "登录")).performClick()
        // The Settings tab label shows only once MainScreens is composed, which marks the end of
        // sign-in.
        waitFor(tr(lang, "Settings", "设置"))
        return activity
    }

    /**
     * Clicks a text, then waits until [thenWaitFor] appears anywhere as a substring.
     */
    fun ComposeUiTest.tab(name: String, thenWaitFor: String) {
        waitFor(name)
        onNodeWithText(name).performClick()
        waitFor(thenWaitFor, substring = true)
    }

    /** The list as the stand-in holds it now. */
    fun serverList(): List<Item> = runBlocking { Api.list(Api.login("mei@example.com", "mei-pass"), week).items }
}
