/*
 * Checks the settings tab: role labels and where Role buttons appear, the role cycle, removal with
 * confirm and cancel, and the invite link.
 */
package app.symedor

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class SettingsTest : AppTest() {
    /**
     * Counts the nodes whose text matches exactly, so "Role" does not count "Roles".
     */
    private fun ComposeUiTest.count(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun membersShowTheirRolesWithNoControlsOnTheOwnersOrOwnRow() = runComposeUiTest {
        signIn("tom@example.com")
        tab("Settings", "Kai Lin")
        assertEquals(listOf(1, 2, 1), listOf("Owner", "Member", "Child").map { count(it) })
        // Four members, and Role buttons on only two rows: none on the owner's row or the
        // signed-in member's own row.
        assertEquals(2, count("Role"))
    }

    @Test
    fun theRoleButtonCyclesMemberChildViewerMember() = runComposeUiTest {
        signIn()
        tab("Settings", "Tom Lin")
        // The default sign-in sees three Role buttons: one on every row except its own.
        assertEquals(3, count("Role"))
        // Each click moves the first member to the next role; the pair is the label and the count
        // it should then reach, e.g. a second "Child" after the first click.
        for (expected in listOf("Child" to 2, "Viewer" to 1, "Member" to 2)) {
            onAllNodesWithText("Role")[0].performClick()
            waitOn { count(expected.first) == expected.second }
        }
    }

    @Test
    fun removingAsksFirstAndCancelKeepsTheMember() = runComposeUiTest {
        signIn()
        tab("Settings", "Tom Lin")
        onAllNodesWithText("Remove")[0].performClick()
        tab("Cancel", "Tom Lin")
        onNodeWithText("Remove Tom Lin from the household?").assertDoesNotExist()
        onAllNodesWithText("Remove")[0].performClick()
        waitFor("Remove Tom Lin from the household?")
        // Picks the dialog's Remove, not a row's Remove button.
        onNode(hasText("Remove") and hasAnyAncestor(isDialog())).performClick()
        waitOn { count("Tom Lin") == 0 }
        assertEquals(2, count("Role"))
    }

    @Test
    fun anInviteShowsAJoinLink() = runComposeUiTest {
        signIn()
        tab("Settings", "Invite")
        // The link is the server base without "/api/v1", followed by "/join/".
        tab("Invite", "${server.base.removeSuffix("/api/v1")}/join/")
    }
}
