/*
 * A week's shopping list as the list screen shows it.
 */
package app.symedor

data class ShoppingList(val items: List<Item>)
