package app.symedor

/**
 * Forwards every state to listScreenLoad in the same order and adds no logic of its own.
 */
suspend fun refreshShoppingList(
    token: String,
    week: String,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<String?>,
    list: androidx.compose.runtime.MutableState<ShoppingList?>,
    offline: androidx.compose.runtime.MutableState<Boolean>,
    pending: androidx.compose.runtime.MutableState<Int>,
) {
    listScreenLoad(token, week, loading, error, list, offline, pending)
}
