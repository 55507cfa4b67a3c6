package app.symedor

import androidx.compose.runtime.MutableState

/** Loads the week's list into [list]; a failure sets [error] and keeps the list it had. */
suspend fun listScreenLoad(
    token: String,
    week: String,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    list: MutableState<in ShoppingList>,
    offline: MutableState<Boolean>,
    pending: MutableState<Int>,
) {
    loading.value = true
    error.value = null
    try {
        list.value = Api.list(token, week)
    } catch (e: Exception) {
        error.value = e.message
    }
    offline.value = Api.offline
    pending.value = Api.pendingCount()
    loading.value = false
}
