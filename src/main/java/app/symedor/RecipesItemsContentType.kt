/*
 * Turns a per-recipe content-type function into one that takes a list index.
 */
package app.symedor

internal class RecipesItemsContentType(
    private val contentType: (RecipeSummary) -> Any?,
    private val items: List<RecipeSummary>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
