package app.symedor

import androidx.compose.runtime.MutableState

/** Removes [m] from the current account's household, then reloads the
 * member list. Failures are ignored. */
suspend fun removeMemberAndReload(token: String, m: Member, account: MutableState<Account?>, members: MutableState<List<Member>>) {
    // Any exception, including a null account, skips the reload and leaves the list unchanged.
    try {
        Api.removeMember(token, account.value!!.householdId, m.userId)
        reloadMembers(account, token, members)
    } catch (e: Exception) {
    }
}
