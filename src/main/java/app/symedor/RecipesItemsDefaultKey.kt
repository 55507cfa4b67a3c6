package app.symedor

import kotlin.jvm.internal.Lambda

/**
 * Returns null for every item, so no item gets a key from here.
 */
internal object RecipesItemsDefaultKey : Lambda<Any?>(1), Function1<Any, Any?> {

    override fun invoke(item: Any): Any? {
        return null
    }
}
