/*
 * Changes a member's role and then reloads the members. A failed change skips the reload, and
 * reload errors are ignored.
 */
package app.symedor

import androidx.compose.runtime.MutableState

suspend fun setMemberRoleAndReload(
    token: String,
    member: Member,
    next: String,
    account: MutableState<Account?>,
    members: MutableState<List<Member>>,
) {
    try {
        // A null account throws here and is caught, which ends the call.
        Api.setMemberRole(token, account.value!!.householdId, member.userId, next)
    } catch (_: Exception) {
        return
    }
    try {
        reloadMembers(account, token, members)
    } catch (_: Exception) {
    }
}
