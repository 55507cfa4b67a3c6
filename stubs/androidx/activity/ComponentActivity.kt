// Stand-in for androidx.activity.ComponentActivity (Google's registry, which serves the real one, is
// not reachable here): a plain Activity that keeps the Compose content given to setContent, so that
// a renderer, here Compose's desktop test host, can draw it, and the View that LocalView gives it.
package androidx.activity

import android.app.Activity
import android.view.View
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    var content: (@Composable () -> Unit)? = null
    var composeView: View? = null
}
