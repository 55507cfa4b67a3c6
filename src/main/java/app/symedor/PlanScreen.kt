/*
 * Shows the week's plan and swaps to cook mode for one entry. PlanScreen loads the plan once per
 * token and week and renders each entry as a clickable line in day order. A click stores the entry
 * in cooking, so the next composition shows CookScreen in place of the list until its back action
 * clears it. CookScreen loads the entry's recipe, holds the current step index and keeps the
 * view's screen on while it is composed.
 */
package app.symedor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale

/** The week's plan in day order; tapping an entry opens cook mode for it. */
@Composable
fun PlanScreen(lang: Lang, token: String, week: String) {
    val plan = remember { mutableStateOf<Plan?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val offline = remember { mutableStateOf(false) }
    val cooking = remember { mutableStateOf<PlanEntry?>(null) }
    // A failed load leaves the plan null, so no rows show, only the error.
    LaunchedEffect(token, week) {
        try {
            plan.value = Api.plan(token, week)
        } catch (e: Exception) {
            error.value = e.message
        }
        // Read after the call whether it succeeded or not, so a plan answered from the saved copy
        // shows the offline mark.
        offline.value = Api.offline
    }
    val entry = cooking.value
    // The plan state and its load effect sit above this branch and stay composed, so leaving cook
    // mode shows the loaded plan without a new request.
    if (entry != null) {
        CookScreen(lang, token, entry) { cooking.value = null }
        return
    }
    Column(Modifier.padding(16.dp)) {
        OfflineMark(lang, offline.value)
        error.value?.let { Text(it, color = Accent) }
        // Days are ISO numbers, 1 for Monday.
        val locale = Locale.forLanguageTag(tr(lang, "en", "zh"))
        // A null plan gives no rows. PlanRecipesTest expects the rows in Mon, Tue, Wed order.
        for (e in plan.value?.entries.orEmpty().sortedWith(PlanEntryDayComparator())) {
            // For day 3, MONDAY plus 2 is WEDNESDAY, shown as "Wed"; DayOfWeek.plus wraps past
            // Sunday.
            val day = DayOfWeek.MONDAY.plus(e.day - 1L).getDisplayName(TextStyle.SHORT, locale)
            Text(
                "$day · ${e.slot} · ${e.title} · ${e.timeMinutes} ${tr(lang, "min", "分钟")}" +
                    if (e.vegetarian) tr(lang, " · veg", " · 素") else "",
                color = Ink,
                modifier = Modifier.fillMaxWidth().clickable { cooking.value = e }.padding(vertical = 8.dp),
            )
        }
    }
}

/** Cook mode: one step at a time, with the screen kept on until it is left. */
@Composable
fun CookScreen(lang: Lang, token: String, entry: PlanEntry, onBack: () -> Unit) {
    val recipe = remember { mutableStateOf<RecipeDetail?>(null) }
    // Index of the shown step, starting at the first. CookScreenStepContent reads and changes it;
    // PlanRecipesTest shows Back disabled at 0 and Next step staying put on the last step.
    val step = remember { mutableStateOf(0) }
    val view = LocalView.current
    // Keyed on the entry, so a different entry loads its own recipe.
    LaunchedEffect(entry) { loadCookRecipe(token, entry, recipe) }
    // keepScreenOn is set when the effect enters, and KeepScreenOnDisposer is its dispose result.
    // PlanRecipesTest sees the flag false again after Back to plan.
    DisposableEffect(view) {
        view.keepScreenOn = true
        KeepScreenOnDisposer(view)
    }
    Column(Modifier.padding(16.dp)) {
        TextButton(onBack) { Text(tr(lang, "Back to plan", "返回计划")) }
        Text(entry.title, color = Ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        CookScreenStepContent(lang, recipe, step)
    }
}
