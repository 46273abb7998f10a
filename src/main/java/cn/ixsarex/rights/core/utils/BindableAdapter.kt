/*
 * Contract for adapters that replace, append to or empty their list.
 */
package cn.ixsarex.rights.core.utils

interface BindableAdapter<T> {
    fun bind(data: List<T>)
    fun bindNext(data: List<T>)
    fun clear()
}
