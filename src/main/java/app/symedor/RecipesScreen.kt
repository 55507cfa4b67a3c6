/*
 * Lists the household's recipes as cards and opens one recipe in place. RecipesScreen loads the
 * summaries once per token, then shows either RecipeScreen for the id held in open or the card
 * list. A card click writes its id to open, and RecipeScreen's back action clears it. RecipeScreen
 * fetches the full recipe by id and prints its ingredients and numbered steps.
 */
package app.symedor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The household's recipes as cards; a card opens the recipe. */
@Composable
fun RecipesScreen(lang: Lang, token: String) {
    val recipes = remember { mutableStateOf<List<RecipeSummary>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val offline = remember { mutableStateOf(false) }
    val open = remember { mutableStateOf<String?>(null) }
    // The offline flag is read after the load, so answers from the saved copy show the offline
    // mark. A failed load shows its message, such as "Connection refused" when the server is down.
    LaunchedEffect(token) {
        loadRecipesWithError(token, recipes, error)
        offline.value = Api.offline
    }
    val id = open.value
    // The list and its load stay composed above this branch, so going back shows the loaded cards
    // without a new request.
    if (id != null) {
        RecipeScreen(lang, token, id) { open.value = null }
        return
    }
    Column(Modifier.padding(16.dp)) {
        OfflineMark(lang, offline.value)
        error.value?.let { Text(it, color = Accent) }
        val items = recipes.value
        // Built once per composition from the current items and the open callback; each lazy row
        // calls it with its index.
        val card = RecipeItemContent(items, { open.value = it }, lang)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Rows are keyed by recipe id, and every row gets a null content type.
            items(items.size, RecipesItemsKey({ it.id }, items), RecipesItemsContentType(RecipesItemsDefaultContentType, items)) {
                with(card) { invoke(it) }
            }
        }
    }
}

/** One recipe: its title, its ingredients and its steps. */
@Composable
fun RecipeScreen(lang: Lang, token: String, id: String, onBack: () -> Unit) {
    val recipe = remember { mutableStateOf<RecipeDetail?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // Keyed on the id. A failure leaves the recipe null, so only the back button and the error
    // show.
    LaunchedEffect(id) {
        try {
            recipe.value = Api.recipe(token, id)
        } catch (e: Exception) {
            error.value = e.message
        }
    }
    Column(Modifier.padding(16.dp)) {
        TextButton(onBack) { Text(tr(lang, "Back to recipes", "返回菜谱")) }
        error.value?.let { Text(it, color = Accent) }
        recipe.value?.let { r ->
            Text(r.title, color = Ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Text(tr(lang, "Ingredients", "配料"), color = Muted, modifier = Modifier.padding(top = 8.dp))
            // Each ingredient is already one line of text, such as "1.5 cup milk" or "salt".
            for (ingredient in r.ingredients) Text(ingredient, color = Ink)
            Text(tr(lang, "Steps", "步骤"), color = Muted, modifier = Modifier.padding(top = 8.dp))
            // Steps are numbered from 1, so index 2 prints as "3. …".
            r.steps.forEachIndexed { i, s -> Text("${i + 1}. $s", color = Ink) }
        }
    }
}
