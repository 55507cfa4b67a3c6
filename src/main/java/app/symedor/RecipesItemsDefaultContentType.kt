package app.symedor

/**
 * Returns null for every item, so no item gets a content type from here.
 */
internal object RecipesItemsDefaultContentType : (Any) -> Any? {

    override fun invoke(item: Any): Any? {
        return null
    }
}
