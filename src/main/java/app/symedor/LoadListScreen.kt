/*
 * Forwards all arguments unchanged, in the same order, to listScreenLoad and returns its result.
 */
package app.symedor

import androidx.compose.runtime.MutableState

suspend fun loadListScreen(
    token: String,
    week: String,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    list: MutableState<ShoppingList>,
    offline: MutableState<Boolean>,
    pending: MutableState<Int>,
) = listScreenLoad(token, week, loading, error, list, offline, pending)
