package com.ixnoto.sdk.jackie;

/**
 * All objects that will be used with {@link ItemObserver} or {@link ListObserver} must implement this interface. You
 * can use an instance of a DataItem as an input to a method in {@link Jackie} and the under the hood it will do the
 * necessary heavy lifting to cache, modify, and update the cache.
 *
 * Jackie needs to know how to identify a DataItem. To enable this an id is fetched by calling
 * {@link DataItem#getId()} for a DataItem. This id is what we use for comparing two DataItem's in cases like
 * {@link ItemCursor} where we need to uniquely identify a DataItem.
 */
public interface DataItem {

  /**
   * When this is called you're expected to return a unique id for identifying the DataItem. Only unique for the class
   * that implements DataItem and not necessarily unique across all classes.
   *
   * @return Unique id for the DataItem
   */
  Object getId();
}
