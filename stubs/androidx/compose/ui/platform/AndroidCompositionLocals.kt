// Stand-in for Compose-for-Android's LocalContext and LocalView, which the desktop jars lack
// (Google's registry is not reachable here). setContent provides both.
package androidx.compose.ui.platform

import android.content.Context
import android.view.View
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("LocalContext is not provided") }
val LocalView = staticCompositionLocalOf<View> { error("LocalView is not provided") }
