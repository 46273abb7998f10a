package cn.ixsarex.rights.sdk.rest

import com.ixnoto.sdk.jackie.DataItem

/**
 * Abstract interface to handle collection changes, reported in batches of items.
 * <E> an item the Rest object returns
 */
abstract class RestSubscriber<E : DataItem> {
    /**
     * Called when a new fetch starts.
     */
    open fun onStart() {}

    /**
     * Called when items are appended to the data set.
     *
     * @param appendedItems The items that were appended to the data set
     */
    open fun onAppend(appendedItems: List<E>) {}

    /**
     * Called when new items are inserted into the collection.
     *
     * @param insertedItems The items inserted into the collection.
     * @param atIndex       The starting position where the items were inserted into the collection.
     */
    open fun onInsert(insertedItems: List<E>, atIndex: Int) {}

    /**
     * Called when items in the collection have had their values updated
     *
     * @param items The items in the collection that have been updated
     */
    open fun onUpdate(items: List<E>) {}

    /**
     * Called when items in the collection have been removed.
     *
     * @param removedItems The items that have been removed
     */
    open fun onRemove(removedItems: List<E>) {}

    /**
     * Called when an error occurs.
     *
     * @param throwable The error that occurred.
     */
    open fun onError(throwable: Throwable?) {}
}
