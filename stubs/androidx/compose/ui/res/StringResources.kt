// Stand-in for Compose-for-Android's stringResource, which the desktop jars lack (Google's registry is
// not reachable here): reads the string from the context's resources, in its configuration's language.
package androidx.compose.ui.res

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun stringResource(id: Int): String = LocalContext.current.getString(id)
