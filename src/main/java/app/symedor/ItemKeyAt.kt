package app.symedor

// Maps a position to the key of the item at that position.
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The position must be a valid index into items, or this throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
