package app.symedor

import androidx.compose.runtime.MutableState

suspend fun loadRecipesWithError(
    token: String,
    recipes: MutableState<List<RecipeSummary>>,
    error: MutableState<String?>,
) {
    try {
        recipes.value = Api.recipes(token)
        error.value = null
    } catch (e: Exception) {
        // A failure sets this and a success clears it. The message itself may be null.
        error.value = e.message
    }
}
