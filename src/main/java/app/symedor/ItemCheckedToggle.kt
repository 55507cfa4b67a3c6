/*
 * Checkbox callback for one item that shows the new checked state at once by replacing the list,
 * then launches a main-scope coroutine that sends the change to the server through setItemChecked.
 */
package app.symedor

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ItemCheckedToggle(
    private val listItems: List<Item>,
    private val item: Item,
    private val list: MutableState<ShoppingList>,
    private val token: String,
    private val week: String,
    private val pending: MutableState<Int>,
    private val offline: MutableState<Boolean>,
) : (Boolean) -> Unit {
    /**
     * listItems is the list captured when this callback was built, not the current state value.
     */
    override fun invoke(checked: Boolean) {
        // Optimistic update.
        val updated = ArrayList<Item>(listItems.size)
        for (i in listItems) {
            // Items match by itemId; all others are kept as they are.
            updated.add(if (i.itemId == item.itemId) i.copy(checked = checked) else i)
        }
        list.value = ShoppingList(updated)
        // setItemChecked restores this item from listItems, the pre-toggle list, if the server call throws.
        MainScope().launch {
            setItemChecked(
                token, week, item, checked, listItems, list, pending, offline,
            )
        }
    }
}
