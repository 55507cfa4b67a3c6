/*
 * A recipe's id, title, servings and time, with ordered lists of step and ingredient strings.
 */
package app.symedor

data class RecipeDetail(
    val id: String,
    val title: String,
    val servings: Int,
    val timeMinutes: Int,
    val steps: List<String>,
    val ingredients: List<String>,
)
