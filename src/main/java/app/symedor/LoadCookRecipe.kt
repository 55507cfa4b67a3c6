package app.symedor

/**
 * Never throws to the caller, and a failed load leaves recipe.value holding its previous value.
 */
suspend fun loadCookRecipe(
    token: String,
    entry: PlanEntry,
    recipe: androidx.compose.runtime.MutableState<RecipeDetail?>,
) {
    try {
        recipe.value = Api.recipe(token, entry.recipeId)
    } catch (_: Exception) {
        // On failure the recipe stays unset.
    }
}
