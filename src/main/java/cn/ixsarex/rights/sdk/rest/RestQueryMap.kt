package cn.ixsarex.rights.sdk.rest

import java.util.SortedMap
import java.util.TreeMap

/**
 * Wrapper around a TreeMap to simplify use of query parameters in the Rest service.
 **/
class RestQueryMap {

    /**
     * Keys stay ordered by SerializableComparator, so iteration, toMap() and toString() all follow
     * that key order.
     */
    private val queryMap: SortedMap<String, Any> = TreeMap(SerializableComparator())


    /**
     * Create a RestQueryMap using key values pairs.
     **/
    constructor(vararg keyVals: Any) {
        // Arguments are read as key, value pairs. An odd count fails on keyVals[i + 1]. A repeated
        // key keeps its last value.
        var i = 0
        while (i < keyVals.size) {
            val key: Any = keyVals[i]
            val value: Any = keyVals[i + 1]
            if (key is String) {
                queryMap[key] = value
            } else {
                // Pairs before the bad key have already been stored when this throws.
                throw IllegalArgumentException("QueryMap keys only support the String type")
            }

            i += 2
        }
    }

    /**
     * Get the value for the given key
     *
     * @return the object corresponding to the provided key
     * */

    operator fun get(key: String): Any? {
        return queryMap[key]
    }


    /**
     * Check if there is a parameter with the given key
     *
     * @return true of this map contains the given key
     */
    fun hasKey(key: String): Boolean {
        return queryMap.keys.contains(key)
    }

    /**
     * Check if this map is empty
     *
     * @return true if map is empty
     */
    val isEmpty: Boolean
        get() = size() == 0

    /**
     * Put a new parameter in the map
     *
     * @return this map
     */
    fun put(key: String, value: Any): RestQueryMap {
        queryMap[key] = value
        return this
    }

    /**
     * Add from another RestQueryMap parameters to this map
     * @return this map
     */
    fun putAll(restQueryMap: RestQueryMap): RestQueryMap {
        queryMap.putAll(restQueryMap.queryMap)
        return this
    }

    /**
     * Remove a parameter from the map
     * @return this map
     */
    fun remove(key: String): RestQueryMap {
        queryMap.remove(key)
        return this
    }

    /**
     * Get current size of map
     * @return number of parameter in map
     */
    fun size(): Int {
        return queryMap.size
    }

    /**
     * Represent map as a standard Map<String, Object>
     */
    fun toMap(): Map<String, Any> {
        // Returns the backing map itself, so changes made through it also change this
        // RestQueryMap.
        return queryMap
    }

    /**
     * Represent map as simple and serializable TreeMap
     * @return TreeMap with map parameters
     */
    fun toSortedMap(): SortedMap<String, Any> {
        // Same backing map as toMap(), not a copy.
        return queryMap
    }

    override fun toString(): String {
        return queryMap.entries.toTypedArray().contentToString()
    }
}
