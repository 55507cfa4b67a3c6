/*
 * Checks the session paths: a saved token surviving a relaunch, sign-in errors from the server, a
 * 401 returning to sign-in, and Chinese texts under the zh qualifier.
 */
package app.symedor

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Test
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
class SessionTest : AppTest() {
    @Test
    fun goodSignInReachesTheMainScreensAndARelaunchSkipsSignIn() {
        runComposeUiTest {
            signIn()
            waitFor("Pancakes", substring = true)
        }
        runComposeUiTest {
            launch()
            // A new activity reads the saved token and goes straight to the plan.
            waitFor("Pancakes", substring = true)
            onNodeWithText("Sign in").assertDoesNotExist()
        }
    }

    @Test
    fun wrongPasswordOrEmptyFieldShowsTheServersMessage() = runComposeUiTest {
        launch()
        onNodeWithText("Sign in").performClick()
        waitFor("Email and password are required")
        onNodeWithText("Email").performTextInput("mei@example.com")
        onNodeWithText("Password").performTextInput("wrong")
        onNodeWithText("Sign in").performClick()
        waitFor("Wrong email or password")
    }

    @Test
    fun a401BringsSignInBack() = runComposeUiTest {
        signIn()
        server.stop()
        // The restarted server no longer knows the token, so the next call with it gets a 401.
        server.start()
        // The List tab's load carries the old token, and its 401 clears the session.
        onNodeWithText("List").performClick()
        waitFor("Sign in")
    }

    @Test
    @Config(qualifiers = "zh")
    fun underChineseTheTextsAreChinese() = runComposeUiTest {
        // The zh qualifier makes the device locale Chinese, so MainActivity picks Lang.ZH.
        signIn(lang = Lang.ZH)
        // The day name and units are translated; the slot and title show as the server sends them.
        waitFor("周一 · dinner · Pancakes · 25 分钟 · 素")
        tab("清单", "面粉")
        waitFor("2 杯")
        waitFor("刷新")
        tab("设置", "户主")
    }
}
