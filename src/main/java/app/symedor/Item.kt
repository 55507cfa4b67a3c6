/*
 * A list item with English and Chinese names and display strings, an aisle, a mergedFrom count and
 * a checked flag.
 */
package app.symedor

data class Item(
    val itemId: String,
    val nameEn: String,
    val nameZh: String,
    val aisle: String,
    val displayEn: String,
    val displayZh: String,
    val mergedFrom: Int,
    val checked: Boolean,
)
