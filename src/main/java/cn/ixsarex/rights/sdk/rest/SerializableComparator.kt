package cn.ixsarex.rights.sdk.rest

import java.io.Serializable

/**
 * Natural string order for the keys of RestQueryMap; Serializable so the TreeMap it orders can be
 * serialized too.
 */
class SerializableComparator : Comparator<String>, Serializable {
    override fun compare(o1: String, o2: String): Int = o1.compareTo(o2)
}
