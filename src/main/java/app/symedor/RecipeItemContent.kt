/*
 * Draws one recipe as a bordered, clickable card in a lazy list, finding the recipe by index in
 * the list it was built with. Labels come from tr, with English or Chinese chosen by lang, and a
 * tap passes the recipe's id to onOpen.
 */
package app.symedor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class RecipeItemContent(
    private val items: List<RecipeSummary>,
    private val onOpen: (String) -> Unit,
    private val lang: Lang,
) {

    @Composable
    fun LazyItemScope.invoke(
        index: Int,
    ) {
        // The index must lie within items, or this lookup throws.
        val it = items[index]
        // Padding comes after clickable, so the whole card, including its 14dp inset, responds to
        // taps.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, Line, RoundedCornerShape(10.dp))
                .background(Surface)
                .clickable { onOpen(it.id) }
                .padding(14.dp),
        ) {
            Text(it.title, color = Ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(3.dp))
            // For example, 25 minutes, 4 servings, 7 ingredients and vegetarian gives "25 min · 4
            // servings · 7 ingredients · veg" in English.
            Text(
                "${it.timeMinutes} ${tr(lang,"min","分钟")} · ${it.servings} ${tr(lang,"servings","人份")} · " +
                    "${it.ingredientCount} ${tr(lang,"ingredients","配料")}" +
                    if (it.vegetarian) tr(lang," · veg"," · 素") else "",
                color = Muted, fontSize = 10.5.sp, fontFamily = FontFamily.Monospace,
            )
            // With no allergens the line is left out entirely, so no empty gap appears.
            if (it.allergens.isNotEmpty()) {
                Text(
                    it.allergens.joinToString(", "),
                    color = Accent,
                    fontSize = 10.sp,
                    fontFamily = FontFamily.Monospace,
                    modifier = Modifier.padding(top = 3.dp),
                )
            }
        }
    }
}
