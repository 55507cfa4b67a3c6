package app.symedor

/**
 * Returns null for every item, so no item gets a key from here.
 */
internal object RecipesItemsDefaultKey : (Any) -> Any? {

    override fun invoke(item: Any): Any? {
        return null
    }
}
