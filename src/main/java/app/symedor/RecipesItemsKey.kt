/*
 * Turns a per-recipe key function into one that takes a list index.
 */
package app.symedor

internal class RecipesItemsKey(
    private val key: (RecipeSummary) -> Any,
    private val items: List<RecipeSummary>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
