/*
 * Runs the app's single activity. It sets up Api, restores a saved token and shows either sign-in
 * or the tabbed screens, depending on whether a token is held. Token and account are two state
 * holders made in onCreate: sign-in, the 401 callback and the account fetch write to them, and the
 * Compose tree rereads them to switch screens. The language comes once from the device locale, and
 * the week is this week's Monday as an ISO date; both go down to every screen.
 */
package app.symedor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Api.init(this)
        // The "token" entry is written on sign-in and removed on a 401. Reading it here lets a
        // relaunch skip sign-in, as SessionTest checks.
        val prefs = getSharedPreferences("symedor", MODE_PRIVATE)
        // Plain state held by the activity rather than remembered in composition, so the 401
        // callback and setContent share the same holders.
        val token = mutableStateOf(prefs.getString("token", null))
        val account = mutableStateOf<Account?>(null)
        // A 401 on a call made with a token ends the session: the saved token goes and sign-in shows.
        Api.onUnauthorized = {
            prefs.edit().remove("token").apply()
            account.value = null
            token.value = null
        }
        // Only a first locale with language "zh" picks Chinese; every other language gets English.
        val lang = if (resources.configuration.locales[0].language == "zh") Lang.ZH else Lang.EN
        // Moves to the Monday of the current ISO week: a Sunday gives the Monday six days earlier.
        // toString yields the yyyy-MM-dd form that the API calls take.
        val week = LocalDate.now().with(DayOfWeek.MONDAY).toString()
        setContent {
            Column(Modifier.fillMaxSize().background(Surface)) {
                val t = token.value
                // A null token means signed out, both at first launch and after the 401 callback
                // clears it.
                if (t == null) {
                    SignInScreen(lang) { newToken, me ->
                        prefs.edit().putString("token", newToken).apply()
                        // The account from sign-in is stored, so the LaunchedEffect below finds it
                        // non-null and skips a second Api.me.
                        account.value = me
                        token.value = newToken
                    }
                } else {
                    // Offline, Api.me fails and the account stays null; the cached screens still show.
                    LaunchedEffect(t) { if (account.value == null) account.value = runCatching { Api.me(t) }.getOrNull() }
                    MainScreens(lang, t, week, account)
                }
            }
        }
    }
}

/**
 * The sign-in form. It logs in, then fetches the account with the new token, and only then hands
 * both to [onSignedIn]; a failure in either call shows the exception's message below the button.
 */
@Composable
fun SignInScreen(lang: Lang, onSignedIn: (String, Account) -> Unit) {
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    Column(Modifier.padding(16.dp)) {
        Text(tr(lang, "Our week of meals", "我们这一周的饭菜"), color = Ink, fontSize = 18.sp)
        OutlinedTextField(email.value, { email.value = it }, label = { Text(tr(lang, "Email", "邮箱")) })
        OutlinedTextField(
            password.value, { password.value = it }, label = { Text(tr(lang, "Password", "密码")) },
            visualTransformation = PasswordVisualTransformation(),
        )
        Button({
            scope.launch {
                try {
                    // If Api.me throws after a good login, the callback is not reached and the
                    // token is not saved.
                    val token = Api.login(email.value, password.value)
                    onSignedIn(token, Api.me(token))
                } catch (e: Exception) {
                    // The server's message shows as is, for example "Wrong email or password" or
                    // "Email and password are required" in SessionTest.
                    error.value = e.message
                }
            }
        }) { Text(tr(lang, "Sign in", "登录")) }
        error.value?.let { Text(it, color = Accent) }
    }
}

/**
 * Four tabs whose index picks the screen; the label order must match the when below.
 */
@Composable
fun MainScreens(lang: Lang, token: String, week: String, account: MutableState<Account?>) {
    // Remembered without a key, so it starts again at 0 (Plan) whenever MainScreens re-enters
    // composition, for example after a new sign-in.
    val tab = remember { mutableStateOf(0) }
    Row {
        listOf(tr(lang, "Plan", "计划"), tr(lang, "List", "清单"), tr(lang, "Recipes", "菜谱"), tr(lang, "Settings", "设置"))
            .forEachIndexed { i, name -> TextButton({ tab.value = i }) { Text(name, color = if (tab.value == i) Accent else Ink) } }
    }
    // Any index other than 0, 1 or 2 falls to Settings.
    when (tab.value) {
        0 -> PlanScreen(lang, token, week)
        1 -> ListScreen(lang, token, week)
        2 -> RecipesScreen(lang, token)
        else -> SettingsScreen(lang, token, account)
    }
}

/**
 * Shows nothing while online; every screen that loads data places it above its content.
 */
@Composable
fun OfflineMark(lang: Lang, offline: Boolean) {
    if (offline) Text(tr(lang, "Offline: last saved copy", "离线：上次保存的内容"), color = Accent, fontSize = 11.sp)
}
