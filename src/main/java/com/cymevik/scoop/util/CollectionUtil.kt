/*
 * Java-callable collection helpers. distinctBy keeps the first element for each key in the
 * original order, and containsWhere tests for a match.
 */
package com.cymevik.scoop.util

object CollectionUtil {

    @JvmStatic
    fun <Element, K> distinctBy(list: Collection<Element>, selector: (Element) -> K): List<Element> {
        val set = HashSet<K>()
        val result = ArrayList<Element>()

        for (e in list) {
            val k = selector(e)

            // add returns false for a key already seen, so keys a, b, a keep only the first two
            // elements.
            if (set.add(k)) {
                result.add(e)
            }
        }

        return result
    }

    @JvmStatic
    fun <Element> containsWhere(collection: Collection<Element>, predicate: (Element) -> Boolean): Boolean {
        // A matching element that is itself null counts as not found.
        return collection.firstOrNull(predicate) != null
    }
}
