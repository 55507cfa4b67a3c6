package app.symedor

import kotlin.jvm.internal.Lambda

internal class RecipesItemsKey(
    private val key: (RecipeSummary) -> Any,
    private val items: List<RecipeSummary>,
) : Lambda<Any>(1), Function1<Int, Any> {

    /**
     * Maps a list index to the caller's key for that item. An out-of-range index throws.
     */
    override fun invoke(index: Int): Any {
        return this@RecipesItemsKey.key
            .invoke(
                items[index],
            )
    }
}
