/*
 * Turns off the view's keep-screen-on flag when a Compose effect is disposed.
 */
package app.symedor

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

class KeepScreenOnDisposer(private val view: View) : DisposableEffectResult {
    override fun dispose() {
        view.keepScreenOn = false
    }
}
