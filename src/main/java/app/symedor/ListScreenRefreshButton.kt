/*
 * Shows a refresh button whose click launches loadListScreen in a main-scope coroutine, passing
 * along the screen's state holders.
 */
package app.symedor

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@Composable
fun ListScreenRefreshButton(
    token: String,
    week: String,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    list: MutableState<ShoppingList>,
    offline: MutableState<Boolean>,
    pending: MutableState<Int>,
) {
    // Keyed on token and week so the click handler is only rebuilt
    // when either of them changes.
    val onClick = remember<() -> Unit>(token, week) {
        {
            // The state holders are not remember keys, so a click uses those captured when token
            // or week last changed; each click makes a fresh MainScope.
            MainScope().launch {
                loadListScreen(token, week, loading, error, list, offline, pending)
            }
        }
    }
    IconButton(onClick = onClick) { Text(stringResource(R.string.refresh_button)) }
}
