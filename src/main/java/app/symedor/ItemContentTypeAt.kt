package app.symedor

// Maps a position to the content type of the item at that position.
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Indexes items on every call, so the position must lie within range.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
