package app.symedor

import androidx.compose.runtime.MutableState

suspend fun setItemChecked(
    token: String,
    week: String,
    item: Item,
    checked: Boolean,
    snapshot: List<Item>,
    list: MutableState<ShoppingList>,
    pending: MutableState<Int>,
    offline: MutableState<Boolean>,
) {
    try {
        Api.setChecked(token, week, item.itemId, checked)
    } catch (e: Exception) {
        // Revert this item alone on error, so a later toggle of another item stays.
        list.value = ShoppingList(list.value.items.map { i -> if (i.itemId == item.itemId) snapshot.firstOrNull { it.itemId == i.itemId } ?: i else i })
    }
    // Read after success and failure alike, so pending and offline match the current Api state.
    pending.value = Api.pendingCount()
    offline.value = Api.offline
}
