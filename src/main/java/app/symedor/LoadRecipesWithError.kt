package app.symedor

import androidx.compose.runtime.MutableState

suspend fun loadRecipesWithError(
    token: String,
    recipes: MutableState<List<RecipeSummary>>,
    error: MutableState<String?>,
) {
    try {
        recipes.value = Api.recipes(token)
    } catch (e: Exception) {
        // Only failures set this, and success never clears it. The message itself may be null.
        error.value = e.message
    }
}
