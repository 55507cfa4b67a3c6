package app.symedor

// Default contentType for the items() call: no item has a content type.
object ItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Typed Nothing? so it fits any (T) -> Any? parameter.
     */
    override fun invoke(item: Any?): Nothing? = null
}
