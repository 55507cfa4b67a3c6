/*
 * One recipe's facts as the recipes list shows them on a card.
 */
package app.symedor

data class RecipeSummary(
    val id: String,
    val title: String,
    val timeMinutes: Int,
    val servings: Int,
    val ingredientCount: Int,
    val vegetarian: Boolean,
    val allergens: List<String>,
)
