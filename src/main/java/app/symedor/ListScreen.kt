/*
 * Shows the week's shopping list as a status row, an add row and a lazy list of checkable items.
 * The screen creates seven pieces of state and passes them to the loader, the refresh button, the
 * add call and each checkbox toggle, which write back into them so the screen recomposes. The load
 * restarts whenever the token or week changes, and the same state feeds the offline mark and
 * queued count.
 */
package app.symedor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** The week's shared shopping list: refresh, check, add, and the offline mark and queue. */
@Composable
fun ListScreen(lang: Lang, token: String, week: String) {
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val list = remember { mutableStateOf(ShoppingList(emptyList())) }
    val offline = remember { mutableStateOf(false) }
    // Number of queued writes. Zero hides the count; 2 reads " · 2 queued".
    val pending = remember { mutableStateOf(0) }
    val newItem = remember { mutableStateOf("") }
    val adding = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Keyed on token and week, so a new sign-in or week cancels the running load and starts again.
    LaunchedEffect(token, week) { loadListScreen(token, week, loading, error, list, offline, pending) }
    Column(Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ListScreenRefreshButton(token, week, loading, error, list, offline, pending)
            if (loading.value) Text(tr(lang, "Loading…", "加载中…"), color = Muted)
            OfflineMark(lang, offline.value)
            if (pending.value > 0) Text(tr(lang, " · ${pending.value} queued", " · ${pending.value} 项待同步"), color = Muted)
        }
        error.value?.let { Text(it, color = Accent) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(newItem.value, { newItem.value = it }, Modifier.weight(1f), label = { Text(tr(lang, "New item", "新项目")) })
            Button({
                // Set before the coroutine starts, so the button is disabled while the add runs.
                // addListItem is given [adding], [newItem] and [error]; ListTest shows the field
                // clearing after a successful add and the server's message showing for an empty
                // name.
                adding.value = true
                scope.launch { addListItem(token, week, newItem.value, newItem, list, error, adding) }
            }, enabled = !adding.value) { Text(tr(lang, "Add", "添加")) }
        }
        // Read once per composition. The count, the keys and each row all index this one snapshot,
        // so they agree with each other.
        val items = list.value.items
        LazyColumn {
            // Row keys come from each item's itemId, which lets rows keep their identity when
            // items move. The content type source is ItemsNullContentType, which gives null for
            // any item.
            items(items.size, ItemKeyAt({ (it as Item).itemId }, items), ItemContentTypeAt(ItemsNullContentType, items)) { i ->
                val item = items[i]
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The toggle gets the item, the list snapshot and the offline and pending
                    // state. ListTest shows a check reaching the server when online and being
                    // counted as queued when offline.
                    Checkbox(item.checked, ItemCheckedToggle(items, item, list, token, week, pending, offline))
                    // Name and display text follow the language; the display text reads "2 cup" in
                    // English and "2 杯" in Chinese in the tests.
                    Text(tr(lang, item.nameEn, item.nameZh), color = Ink, modifier = Modifier.weight(1f))
                    Text(tr(lang, item.displayEn, item.displayZh), color = Muted)
                }
            }
        }
    }
}
