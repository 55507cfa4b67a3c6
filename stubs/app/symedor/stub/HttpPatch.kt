// Stand-in for a part of Android's HTTP stack. Android's HttpURLConnection sends PATCH, which Api uses
// to check items and change roles; the JVM's, which serves Api under Robolectric here, refuses it.
// allowPatch, called by the host before the app runs, puts PATCH in the JVM's list of methods in the
// place of TRACE, which nothing here sends. It needs --add-opens java.base/java.net=ALL-UNNAMED.
package app.symedor.stub

import java.net.HttpURLConnection

fun allowPatch() {
    @Suppress("UNCHECKED_CAST")
    val methods = HttpURLConnection::class.java.getDeclaredField("methods").apply { isAccessible = true }.get(null) as Array<String>
    if ("PATCH" !in methods) methods[methods.indexOf("TRACE")] = "PATCH"
}
