// Stand-in for androidx.activity.compose.setContent (Google's registry is not reachable here): keeps
// the content on the activity, wrapped so that LocalContext is the activity and LocalView a View made
// for the content. The View is not attached to a window: the renderer draws off the main thread.
package androidx.activity.compose

import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val view = View(this).also { composeView = it }
    this.content = { CompositionLocalProvider(LocalContext provides this, LocalView provides view, content = content) }
}
