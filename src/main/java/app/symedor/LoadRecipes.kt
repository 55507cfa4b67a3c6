/*
 * Fetches recipes into the state; on any failure the old list stays.
 */
package app.symedor

import androidx.compose.runtime.MutableState

suspend fun loadRecipes(
    token: String,
    recipes: MutableState<List<RecipeSummary>>,
) {
    try {
        recipes.value = Api.recipes(token)
    } catch (_: Exception) {
    }
}
