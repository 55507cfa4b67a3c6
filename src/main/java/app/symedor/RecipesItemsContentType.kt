package app.symedor

import kotlin.jvm.internal.Lambda

internal class RecipesItemsContentType(
    private val contentType: (RecipeSummary) -> Any?,
    private val items: List<RecipeSummary>,
) : Lambda<Any?>(1), Function1<Int, Any?> {

    /**
     * Same index lookup as the key, but it yields the item's content type instead.
     */
    override fun invoke(index: Int): Any? {
        return this@RecipesItemsContentType
            .contentType
            .invoke(
                items[index],
            )
    }
}
