package app.symedor

import androidx.compose.runtime.MutableState

/** Loads the account's household members into [members]; a null account or a failed call throws. */
suspend fun reloadMembers(account: MutableState<Account?>, token: String, members: MutableState<List<Member>>) {
    members.value = Api.members(token, account.value!!.householdId)
}
