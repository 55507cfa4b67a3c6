/*
 * Adds an item on the server, clears the input, then reloads the list; any exception sets error.
 */
package app.symedor

import androidx.compose.runtime.MutableState

suspend fun addListItem(
    token: String,
    week: String,
    name: String,
    newItem: MutableState<String>,
    list: MutableState<ShoppingList>,
    error: MutableState<String?>,
    adding: MutableState<Boolean>,
) {
    try {
        Api.addListItem(token, week, name)
        newItem.value = ""
        list.value = Api.list(token, week)
    } catch (e: Exception) {
        error.value = e.message
    }
    // Runs after success and failure alike.
    adding.value = false
}
