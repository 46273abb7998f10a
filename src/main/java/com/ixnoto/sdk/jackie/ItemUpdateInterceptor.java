package com.ixnoto.sdk.jackie;

/**
 * An interface you can implement when you need to give specific instructions on how to adapt or manipulate the
 * incoming {@link DataItem} on a {@link Jackie#update(DataItem)}.
 *
 * There is a 1:1 relation on each call back you register to a instance.
 *
 * Each interceptor should only adapt 1 DataItem by {@link DataItem#getId()} at a time for a specific implementation of
 * the {@link DataItem} interface.. You will not be able to adapt multiple DataItems in a single call using this
 * interface.
 *
 * If you will need to adapt more DataItems with different ids then you'll need to implement a new adapter for the job.
 *
 * @param <T> A subclass of {@link DataItem}
 * @see Jackie#registerUpdateInterceptor(Class, ItemUpdateInterceptor)
 */
public interface ItemUpdateInterceptor<T extends DataItem> {

  /**
   * Before Jackie applies the changes on the DataItem with the same id if it exists they'll be passed through this
   * method.
   *
   * Only fields that are not null <b>should be overwritten</b>, and all other values should <b>always remain the
   * same</b>.
   *
   * @param oldDataItem Old version of the {@link DataItem} that is cached in Jackie. Can be null
   * @param newDataItem New version of the {@link DataItem}
   * @return The adapted {@link DataItem}, which must have the same id as {@code newDataItem}
   */
  T adapt(T oldDataItem, T newDataItem);
}
