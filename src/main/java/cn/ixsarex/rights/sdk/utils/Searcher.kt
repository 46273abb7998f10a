/*
 * Declares a single callback that runs a search for a query string.
 */
package cn.ixsarex.rights.sdk.utils

interface Searcher {
    fun search(query: String)
}
