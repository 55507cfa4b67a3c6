/*
 * Drives the list tab through the UI. It covers loading and checking an item, adding an item with
 * and without a name, and queuing a check while the server is down and sending it after a relaunch
 * and a new sign-in. serverList confirms each change on the server side.
 */
package app.symedor

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class ListTest : AppTest() {
    /**
     * Checkboxes are found by position among toggleable nodes, so 0 is the list's first item.
     */
    private fun ComposeUiTest.checkbox(i: Int) = onAllNodes(isToggleable())[i]

    @Test
    fun theListLoadsAndACheckReachesTheServer() = runComposeUiTest {
        signIn()
        tab("List", "Flour")
        waitFor("2 cup")
        // The third seeded item starts checked.
        checkbox(2).assertIsOn()
        checkbox(0).performClick()
        checkbox(0).assertIsOn()
        // Polls until the server's copy shows the check.
        waitOn { serverList()[0].checked }
    }

    @Test
    fun anAddedItemShowsAndTheFieldClearsAndAnEmptyNameShowsTheError() = runComposeUiTest {
        signIn()
        tab("List", "Flour")
        // With the field empty, the server's message shows in the error text.
        onNodeWithText("Add").performClick()
        waitFor("Item name is required")
        onNodeWithText("New item").performTextInput("Rice")
        onNodeWithText("Add").performClick()
        // The screen has a single text field; it must be empty again after a successful add.
        waitUntil(timeoutMillis = 10_000) {
            onAllNodes(hasSetTextAction()).fetchSemanticsNodes().single().config[SemanticsProperties.EditableText].text.isEmpty()
        }
        waitFor("Rice")
        assertEquals("Rice", serverList().last().nameEn)
    }

    @Test
    fun checksMadeOfflineQueueAndAreSentByTheNextLoad() {
        runComposeUiTest {
            signIn()
            tab("List", "Eggs")
            // From here on, the check can only be queued.
            server.stop()
            checkbox(1).performClick()
            waitFor("Offline: last saved copy")
            waitFor(" · 1 queued")
        }
        // A relaunch while the server is stopped still shows the list, with the queued check.
        runComposeUiTest {
            // A new activity with the saved token: no sign-in, and the list comes from the saved
            // copy.
            launch()
            tab("List", " · 1 queued")
            checkbox(1).assertIsOn()
            server.start()
            onNodeWithText("Refresh").performClick()
            // The restarted server forgot the token, so the session ends; the next sign-in's load sends the check.
            signIn(launch = false)
            tab("List", "Eggs")
            waitOn { serverList()[1].checked }
            // After the flush, no queued count remains on screen.
            assertEquals(0, onAllNodesWithText("queued", substring = true).fetchSemanticsNodes().size)
        }
    }
}
