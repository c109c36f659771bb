/*
 * Stand-in for the uni-app runtime's Map, the JS Map: insertion-ordered, built from [key, value]
 * pairs.
 */
package io.dcloud.uts

@Suppress("UNCHECKED_CAST")
class Map<K, V>() {
    private val entries = LinkedHashMap<K, V>()

    constructor(pairs: List<List<Any?>>) : this() {
        pairs.forEach { set(it[0] as K, it[1] as V) }
    }

    val size: Int get() = entries.size

    operator fun get(key: K): V? = entries[key]

    fun set(key: K, value: V): Map<K, V> {
        entries[key] = value
        return this
    }

    fun delete(key: K): Boolean = entries.remove(key) != null

    /** Runs over a copy, so the callback may change the map. */
    fun forEach(callback: (value: V, key: K) -> Unit) {
        entries.entries.toList().forEach { callback(it.value, it.key) }
    }

    fun toKotlinMap(): kotlin.collections.Map<K, V> = LinkedHashMap(entries)
}
