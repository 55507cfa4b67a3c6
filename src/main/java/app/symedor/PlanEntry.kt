/*
 * One recipe placed in a plan by day number and slot, with servings, cooking time and a vegetarian
 * flag.
 */
package app.symedor

data class PlanEntry(
    val day: Int,
    val slot: String,
    val servings: Int,
    val recipeId: String,
    val title: String,
    val timeMinutes: Int,
    val vegetarian: Boolean,
)
