package com.ixnoto.sdk.jackie;

import java.util.List;

/**
 * An interface you can implement when you need to adapt the incoming items of a list before
 * Jackie stores them, registered per list with {@link Jackie#registerUpdateInterceptor(Object, ListUpdateInterceptor)}.
 *
 * Each returned item then goes through the {@link ItemUpdateInterceptor} of its class. The returned
 * list must be mutable, since Jackie writes the adapted items back into it. Returning null counts
 * as an empty list.
 *
 * @param <E> A subclass of {@link DataItem}
 */
public interface ListUpdateInterceptor<E extends DataItem> {

  /**
   * Called when the whole list is replaced.
   *
   * @param cachedList The list as cached now. Can be empty
   * @param list       The new list
   * @return The list to store
   */
  List<E> adaptUpdate(List<E> cachedList, List<E> list);

  /**
   * Called when items are appended to the list.
   *
   * @param cachedList The list as cached now. Can be empty
   * @param list       The items to append
   * @return The items to append
   */
  List<E> adaptAppend(List<E> cachedList, List<E> list);
}
