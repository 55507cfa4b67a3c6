package app.symedor

// Default contentType for the items() call: no item has a content type.
object ItemsNullKey : (Any?) -> Nothing? {
    /**
     * Typed Nothing? so it fits any (T) -> Any? parameter.
     */
    override fun invoke(it: Any?): Nothing? = null
}
