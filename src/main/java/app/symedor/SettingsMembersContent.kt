/*
 * Draws the household's member list as a composable, with controls to change a member's role or
 * ask to remove them. The members, account and pendingRemove states are shared with the caller:
 * each call reads members to build one row per member. The Role button starts
 * setMemberRoleAndReload on a main-thread coroutine, which reloads members and so redraws this
 * list. The Remove button only stores the chosen member in pendingRemove and leaves the actual
 * removal to whatever code watches that state.
 */
package app.symedor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The members list plus role-change and remove controls.
 */
class SettingsMembersContent(
    private val lang: Lang,
    private val members: MutableState<List<Member>>,
    private val token: String,
    private val account: MutableState<Account?>,
    private val pendingRemove: MutableState<Member?>
) {
    @Composable
    operator fun invoke() {
        Column(Modifier.padding(16.dp)) {
            Text(
                tr(lang, "Members", "成员"), color = Ink, fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(6.dp))
            // Reading members.value inside the composable makes the list redraw whenever a reload
            // assigns a new list.
            for (m in members.value.orEmpty()) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1f gives the name and email all leftover width, which keeps the role
                    // label and buttons pushed to the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(m.name, color = Ink, fontSize = 13.5.sp)
                        Text(
                            m.email,
                            color = Muted,
                            fontSize = 10.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    Text(
                        roleLabel(lang, m.role),
                        color = if (m.role == "owner") Accent else Muted,
                        fontSize = 11.sp
                    )
                    // Hides both buttons on owner rows and on the signed-in user's own row; if
                    // account is null, every non-owner row shows them.
                    if (m.role != "owner" && m.userId != account.value?.userId) {
                        // Any role not matched below, including an unknown one, moves to "member".
                        TextButton(onClick = {
                            // Cycles member -> child -> viewer -> member
                            val next = when (m.role) {
                                "member" -> "child"
                                "child" -> "viewer"
                                else -> "member"
                            }
                            MainScope().launch { setMemberRoleAndReload(token, m, next, account, members) }
                        }) { Text(tr(lang, "Role", "角色"), fontSize = 11.sp) }
                        // No API call happens here; only the member to remove is recorded.
                        TextButton(onClick = { pendingRemove.value = m }) {
                            Text(tr(lang, "Remove", "移除"), color = Accent, fontSize = 11.sp)
                        }
                    }
                }
            }
        }
    }
}
