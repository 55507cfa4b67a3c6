/*
 * Manages the household: the members list, removal after a confirmation, and an invite link. The
 * member list reloads whenever the account changes. SettingsMembersContent draws it and sets
 * pendingRemove, which opens the dialog; the dialog's confirm clears that state before removing
 * the member and reloading the list. Invite asks the API for a link and shows it, or the error
 * message in its place.
 */
package app.symedor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** The household's members, a confirmation before one is removed, and an invite link. */
@Composable
fun SettingsScreen(lang: Lang, token: String, account: MutableState<Account?>) {
    val members = remember { mutableStateOf<List<Member>>(emptyList()) }
    val pendingRemove = remember { mutableStateOf<Member?>(null) }
    val invite = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on the account. While Api.me is still pending, the account is null and reloadMembers
    // throws, which runCatching swallows; when the account arrives, the key changes and the load
    // runs again.
    LaunchedEffect(account.value) { runCatching { reloadMembers(account, token, members) } }
    // The call returns a composable that is invoked at once.
    SettingsMembersContent(lang, members, token, account, pendingRemove)()
    Column(Modifier.padding(horizontal = 16.dp)) {
        Button({
            scope.launch {
                // Either the link or the failure's message lands in the same state, so both show
                // in the same place.
                invite.value = try {
                    Api.createInvite(token, account.value!!.householdId)
                } catch (e: Exception) {
                    e.message
                }
            }
        }) { Text(tr(lang, "Invite", "邀请")) }
        invite.value?.let { Text(it, color = Ink) }
    }
    pendingRemove.value?.let { m ->
        AlertDialog(
            onDismissRequest = { pendingRemove.value = null },
            text = { Text(tr(lang, "Remove ${m.name} from the household?", "把 ${m.name} 移出这个家？")) },
            confirmButton = {
                TextButton({
                    // Cleared first, so the dialog closes at once while the removal runs.
                    pendingRemove.value = null
                    // Uses [m], the member captured when the dialog was shown, not whatever
                    // pendingRemove holds later.
                    scope.launch { removeMemberAndReload(token, m, account, members) }
                }) { Text(tr(lang, "Remove", "移除")) }
            },
            dismissButton = { TextButton({ pendingRemove.value = null }) { Text(tr(lang, "Cancel", "取消")) } },
        )
    }
}
