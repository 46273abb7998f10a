package com.ixnoto.sdk.jackie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The item cache is keyed by ItemCursor, and the list cache stores only ItemCursors. One item
 * shared by several lists is therefore stored once, and an update to it shows in every list read
 * back afterwards.
 */
public class Jackie {

  /**
   * Default item cache size. The constructor also derives the list cache size from it.
   */
  private static final int DEFAULT_ITEM_CACHE_SIZE = 100000;
  private static final int AVERAGE_LIST_SIZE_FOR_CACHE = 100;

  private static volatile Jackie sJackie;

  private final Map<ItemCursor, List<ItemObserver>> mItemObservers;
  private final Map<ListCursor, List<ListObserver>> mListObservers;
  private final LruCache<ItemCursor, DataItem> mItemCache;
  private final LruCache<ListCursor, List<ItemCursor>> mListCache;
  private final Map<ListCursor, ListUpdateInterceptor<? extends DataItem>> mListUpdateIterceptors;
  private final Map<Class<? extends DataItem>, ItemUpdateInterceptor<? extends DataItem>> mItemUpdateInterceptors;

  public Jackie() {
    this(DEFAULT_ITEM_CACHE_SIZE);
  }

  public Jackie(int dataItemCacheSize) {
    // The list cache holds at least 10 lists. With the default, 100000 / 100 = 1000; a size of
    // 500 gives 5, which is raised to 10.
    int listCacheSize = Math.max(dataItemCacheSize / AVERAGE_LIST_SIZE_FOR_CACHE, 10);

    mItemObservers = new ConcurrentHashMap<>();
    mListObservers = new ConcurrentHashMap<>();
    mItemCache = new LruCache<>(dataItemCacheSize);
    mListCache = new LruCache<>(listCacheSize);
    mItemUpdateInterceptors = new ConcurrentHashMap<>();
    mListUpdateIterceptors = new ConcurrentHashMap<>();
  }

  private <T extends DataItem> T adaptItem(T oldItem, T newItem) {
    // Lookup is by exact runtime class, so an interceptor registered for a parent class is not
    // used for its subclasses.
    ItemUpdateInterceptor callback = mItemUpdateInterceptors.get(newItem.getClass());

    if (callback == null) {
      return newItem;
    }

    T adaptedItem = (T) callback.adapt(oldItem, newItem);

    // A null result from the interceptor is returned as is, without the id check.
    if (adaptedItem == null) {
      return null;
    }

    // The interceptor must keep the id. Otherwise cache and observer lookups would use a different
    // cursor than the one the caller built.
    if (!adaptedItem.getId().equals(newItem.getId())) {
      String msg = String.format(
          "Your %s instance is returning a different id in it's adapt method. (adaptedItem.getId()=%s; item.getId()=%s)",
          ItemUpdateInterceptor.class.getSimpleName(),
          adaptedItem.getId(),
          newItem.getId());
      throw new InvalidItemIdException(msg);
    }

    return adaptedItem;
  }

  private <E extends DataItem> List<E> adaptListUpdate(ListCursor listCursor, List<E> oldList, List<E> newList) {
    ListUpdateInterceptor callback = mListUpdateIterceptors.get(listCursor);

    if (callback == null) {
      return newList;
    }

    // The list interceptor runs first. Then each returned item goes through its class's item
    // interceptor, with the cached version as the old item.
    List<E> updatedItems = (List<E>) callback.adaptUpdate(oldList, newList);

    if (updatedItems == null) {
      // A null result counts as an empty list, so an update then reports every cached item as
      // removed.
      return new ArrayList<>();
    } else {
      for (int i = 0; i < updatedItems.size(); i++) {
        DataItem newItem = updatedItems.get(i);
        DataItem oldItem = mItemCache.get(new ItemCursor(newItem));
        // set() writes into the list the interceptor returned, so that list must be mutable.
        updatedItems.set(i, (E) adaptItem(oldItem, newItem));
      }

      return updatedItems;
    }
  }

  private <E extends DataItem> List<E> adaptListAppend(ListCursor listCursor, List<E> oldList, List<E> appendedList) {
    ListUpdateInterceptor callback = mListUpdateIterceptors.get(listCursor);

    if (callback == null) {
      return appendedList;
    }

    // Same steps as adaptListUpdate, but for appended items.
    List<E> appendedItems = (List<E>) callback.adaptAppend(oldList, appendedList);

    if (appendedItems == null) {
      // A null result means nothing is appended.
      return new ArrayList<>();
    } else {
      for (int i = 0; i < appendedItems.size(); i++) {
        DataItem newItem = appendedItems.get(i);
        DataItem oldItem = mItemCache.get(new ItemCursor(newItem));
        appendedItems.set(i, (E) adaptItem(oldItem, newItem));
      }

      return appendedItems;
    }
  }

  /**
   * Returns Singleton instance for Jackie. This is the preferred way of accessing a Jackie instance.
   *
   * @return Singleton instance for Jackie
   */
  public static synchronized Jackie chan() {
    // The method is synchronized and the field is volatile, so there is one shared instance. The
    // first call creates it with the default cache size.
    if (sJackie == null) {
      sJackie = new Jackie();
    }

    return sJackie;
  }

  /**
   * Retrieves a list of all list cursors that contain this item cursor.
   *
   * @param itemCursor Find the list cursors that contain this id
   * @return List of list cursors that have this item cursor in their list
   */
  private List<ListCursor> getContainingListCursors(ItemCursor itemCursor) {
    List<ListCursor> listCursors = new ArrayList<>();

    // Holds the list cache's monitor while scanning. contains() compares ItemCursors, so it
    // matches by id and class.
    synchronized (mListCache) {
      for (Map.Entry<ListCursor, List<ItemCursor>> entry : mListCache.snapshot().entrySet()) {
        if (entry.getValue().contains(itemCursor)) {
          listCursors.add(entry.getKey());
        }
      }
    }

    return listCursors;
  }

  /**
   * Retrieves a list of {@link DataItem} via the list cursor
   *
   * @param cursor ListCursor for corresponding list
   * @return List of DataItem
   */
  private <E extends DataItem> List<E> getDataItemsForListCursor(ListCursor cursor) {
    List<ItemCursor> cursors = mListCache.get(cursor);

    // A list that was never cached, or has left the cache, reads as an empty list, never null.
    if (cursors == null) {
      return new ArrayList<>();
    }

    return getDataItemsFromItemCursors(cursors);
  }

  /**
   * Retrieves all {@link DataItem} associated with a {@link ItemCursor} in the order of the cursors.
   *
   * @param cursors Cursors to search for DataItems
   * @return List of DataItems retrieved
   */
  private <E extends DataItem> List<E> getDataItemsFromItemCursors(List<ItemCursor> cursors) {
    // Adds one entry per cursor in the same order, so the result size always equals
    // cursors.size().
    List<E> dataItems = new ArrayList<>(cursors.size());

    for (ItemCursor cursor : cursors) {
      dataItems.add((E) mItemCache.get(cursor));
    }

    return dataItems;
  }

  /**
   * Retrieves the list of {@link ItemObserver} listeners for a associated cursor.
   */
  private List<ItemObserver> getItemObservers(ItemCursor itemCursor) {
    // A missing entry is created and stored, so callers can add to the returned list directly.
    // Lookups made only to remove or dispatch also leave an empty entry behind.
    List<ItemObserver> itemObservers = mItemObservers.get(itemCursor);

    if (itemObservers == null) {
      itemObservers = new ArrayList<>();
      List<ItemObserver> existing = mItemObservers.putIfAbsent(itemCursor, itemObservers);
      if (existing != null) {
        itemObservers = existing;
      }
    }

    return itemObservers;
  }

  /**
   * Retrieves a list of {@link ListObserver} listeners for a associated cursor.
   */
  private List<ListObserver> getListObservers(ListCursor listCursor) {
    List<ListObserver> listObservers = mListObservers.get(listCursor);

    if (listObservers == null) {
      listObservers = new ArrayList<>();
      mListObservers.put(listCursor, listObservers);
    }

    return listObservers;
  }

  /**
   * Resets Singleton instance for Jackie.
   */
  private synchronized static void unchan() {
    sJackie = null;
  }

  /**
   * Caches a {@link DataItem} with its corresponding cursor. This should <b>only</b> be called when Jackie needs to
   * cache a new DataItem or it has been updated.
   *
   * @param item Item that will be cached
   */
  protected <T extends DataItem> void cacheItem(T item) {
    mItemCache.put(new ItemCursor(item), item);
  }

  /**
   * Caches a internal list with list items. This should <b>only</b> be called when Jackie needs to cache a new list of
   * items.
   *
   * @param items List of items that will be cached
   */
  protected <E extends DataItem> void cacheList(Object listCursorId, List<E> items) {
    ListCursor cursor = new ListCursor(listCursorId);
    mListCache.put(cursor, ItemCursor.fromItems(items));
    cacheItems(items);
  }

  /**
   * Cache a array of DataItems they're corresponding cursors.
   *
   * @param items List of DataItems to be cached
   */
  protected <E extends DataItem> void cacheItems(List<E> items) {
    for (E item : items) {
      cacheItem(item);
    }
  }

  /**
   * Dispatches a event to all given item observers
   *
   * @param observers     List of observers that will be notified as a result of the particular event
   * @param item          The item that the event is related with
   * @param operationItem Event that will be dispatched to the {@param observers}
   */
  @SuppressWarnings("unchecked")
  protected <T extends DataItem> void dispatchItemEvent(
      List<ItemObserver> observers,
      T item,
      Operation.Item operationItem) {

    switch (operationItem) {
      case SUBSCRIBED:
      case UPDATED:
        for (ItemObserver observer : observers) {
          observer.onNext(item);
        }
        break;
      case UNSUBSCRIBED:
        for (ItemObserver observer : observers) {
          observer.onComplete(false);
        }
        break;
      case DESTROYED:
        for (ItemObserver observer : observers) {
          observer.onComplete(true);
        }
        break;
    }
  }

  /**
   * Adds a item observer to the list of item cursor.
   *
   * @param itemObserver {@link ItemObserver} that will be added
   * @param itemCursor   cursor for a particular data item where observers are being added
   * @param <T>          A subclass of {@link DataItem}
   * @return True if the observer is registered for the item cursor
   */
  @SuppressWarnings({"unchecked", "SynchronizationOnLocalVariableOrMethodParameter"})
  protected <T extends DataItem> boolean addItemObserver(ItemObserver<T> itemObserver, ItemCursor itemCursor) {
    List<ItemObserver> itemObservers = getItemObservers(itemCursor);

    // The same observer is never added twice. Returns true both when it is added now and when it
    // was already present.
    return itemObservers.contains(itemObserver) || itemObservers.add(itemObserver);
  }

  /**
   * Adds a list observer to the list of list cursor.
   *
   * @param listObserver {@link ListObserver} that will be added
   * @param listCursor   cursor for a particular list where observers are being added
   * @param <E>          A subclass of {@link DataItem}
   * @return True if the observer is registered for the list cursor
   */
  @SuppressWarnings({"unchecked", "SynchronizationOnLocalVariableOrMethodParameter"})
  protected <E extends DataItem> boolean addListObserver(ListObserver<E> listObserver, ListCursor listCursor) {
    List<ListObserver> listObservers = getListObservers(listCursor);

    // Same rule as addItemObserver, for list observers.
    return listObservers.contains(listObserver) || listObservers.add(listObserver);
  }

  /**
   * Appends {@link DataItem} to the end of a list
   *
   * @param listCursorId A global unque id for the list
   * @param items        Items that will be appended to the end of the list
   * @param <E>          A subclass of {@link DataItem}
   */
  public <E extends DataItem> void append(Object listCursorId, List<E> items) {
    ListCursor listCursor = new ListCursor(listCursorId);
    List<ListObserver> listObservers = getListObservers(listCursor);

    // DataItems list from the cache of mListCache. Adjustments to this list should not be reflected in the cacheItem
    List<E> cachedItems = getDataItemsForListCursor(listCursor);
    // The copy is what gets extended and cached, while cachedItems stays the old list handed to
    // the interceptor.
    List<E> updateItems = new ArrayList<>(cachedItems);
    List<E> adaptedItems = adaptListAppend(new ListCursor(listCursorId), cachedItems, items);
    // Items already in the list are not de-duplicated, so an appended id that is already present
    // shows up twice.
    updateItems.addAll(adaptedItems);

    for (ListObserver listObserver : listObservers) {
      // Observers run before the cache is written, so a get() inside a callback still returns the
      // old list. Each observer gets its own copy of the appended items but shares updateItems.
      listObserver.onItemsAppended(updateItems, new ArrayList<>(adaptedItems));
    }

    // Also re-caches every item, replacing the cached instances with these ones.
    cacheList(listCursorId, updateItems);
  }

  /**
   * Removes a {@link ItemObserver} from an item cursor. Calling this will prevent any events from being received for
   * {@link Jackie#update(DataItem)} and {@link Jackie#remove(DataItem)}.
   *
   * @param itemObserver {@link ItemObserver} to be removed
   * @param itemCursor   cursor for a data item
   * @param <T>          A subclass of {@link DataItem}
   * @return True if the observer was registered for the item cursor otherwise false
   */
  @SuppressWarnings("unchecked")
  protected <T extends DataItem> boolean removeItemObserver(ItemObserver<T> itemObserver, ItemCursor itemCursor) {
    // Removes every equal entry. Returns false when the observer was not registered.
    return getItemObservers(itemCursor).removeAll(Collections.singleton(itemObserver));
  }

  /**
   * Removes a {@link ListObserver} from a list cursor. Calling this will prevent any events from being received for
   * {@link Jackie#update(Object, List)}, {@link Jackie#append(Object, List)} and {@link Jackie#remove(Object, List)}.
   *
   * @param listObserver {@link ListObserver} to be removed
   * @param listCursor   cursor for a list
   * @param <E>          A subclass of {@link DataItem}
   * @return True if the observer was registered for the list cursor otherwise false
   */
  @SuppressWarnings("unchecked")
  protected <E extends DataItem> boolean removeListObserver(ListObserver<E> listObserver, ListCursor listCursor) {
    return getListObservers(listCursor).removeAll(Collections.singleton(listObserver));
  }

  /**
   * Clears all data in the instance of the Jackie. This includes any dangling data item callbacks and the caches for
   * lists and data items.
   */
  public synchronized void clear() {
    // Interceptors are dropped too and must be registered again after clear().
    mItemObservers.clear();
    mListObservers.clear();
    mItemCache.evictAll();
    mListCache.evictAll();
    mItemUpdateInterceptors.clear();
    mListUpdateIterceptors.clear();
  }

  /**
   * Determines if the value of {@param listCursorId} corresponds to a cache list.
   *
   * @param listCursorId A global unque id for the list
   * @return True if the value of {@param listCursorId} cacheItem exist otherwise false
   */
  public boolean contains(Object listCursorId) {
    // Alias of containsList.
    return containsList(listCursorId);
  }

  /**
   * Determines if the value of {@param listCursorId} corresponds to a cache list.
   *
   * @param listCursorId A global unique id for the list
   * @return True if the value of {@param listCursorId} exist otherwise false
   */
  public boolean containsList(Object listCursorId) {
    return mListCache.get(new ListCursor(listCursorId)) != null;
  }

  /**
   * Retrieves the cached list of DataItems for a cursor.
   *
   * @param listCursorId A global unique id for the list
   * @return List of DataItem with a corresponding list cursor. If the cursor does not have a cached corresponding
   * list to it this will return an empty list.
   */
  @SuppressWarnings("unchecked")
  public <E extends DataItem> List<E> get(Object listCursorId) {
    return getDataItemsForListCursor(new ListCursor(listCursorId));
  }

  /**
   * Retrieves a cached item with the same data item id as {@param cachedItem}. If the item does not exist in the cache
   * this will return null.
   *
   * @param cachedItem Data Item with the id.
   * @return DataItem with the same id if is exists in the cache otherwise null.
   */
  @SuppressWarnings("unchecked")
  public <T extends DataItem> T getItem(T cachedItem) {
    // Matches by id and runtime class, not by instance. A null argument throws
    // NullPointerException.
    ItemCursor cursor = new ItemCursor(cachedItem);
    return (T) mItemCache.get(cursor);
  }

  /**
   * Retrieves a {@link DataItem} instance from an item cursor.
   *
   * @param cursor A global unique cursor instance
   * @param <T>    A subclass of {@link DataItem}
   * @return Instance of {@link DataItem} with the {@param cursor} if it exists otherwise null
   */
  @SuppressWarnings("unchecked")
  public <T extends DataItem> T getItem(ItemCursor cursor) {
    return (T) mItemCache.get(cursor);
  }

  /**
   * Retrieves the cached list of DataItems for a cursor.
   *
   * @param listCursorId Non-null cursor instance to a list that may exist.
   * @return List of DataItem with a corresponding list cursor. If the cursor does not have a cached corresponding
   * list to it this will return an empty list.
   */
  @SuppressWarnings("unchecked")
  public <E extends DataItem> List<E> getList(Object listCursorId) {
    return getDataItemsForListCursor(new ListCursor(listCursorId));
  }

  /**
   * Inserts all {@param items} between a section of the list. {@param index} determines where the items will be
   * inserted from the start of the list.
   *
   * @param listCursorId A global unque id for the list
   * @param items        Items that will be inserted at {@param index} (inclusive) of the list
   * @param index        The index where items should be inserted at. {@param index} should be zero or greater and
   *                     less than or equal size of list
   * @param <E>          A subclass of {@link DataItem}
   */
  public <E extends DataItem> void insert(Object listCursorId, List<E> items, int index) {
    ListCursor listCursor = new ListCursor(listCursorId);
    List<ListObserver> listObservers = getListObservers(listCursor);
    List<E> updateItems = getDataItemsForListCursor(listCursor);

    // Throws IndexOutOfBoundsException when index is below zero or above the current size.
    // Inserted items go through neither list nor item interceptors.
    updateItems.addAll(index, items);

    for (ListObserver listObserver : listObservers) {
      // Same order as append: observers are called first, then the cache is written.
      listObserver.onItemsInserted(updateItems, new ArrayList<>(items), index);
    }

    cacheList(listCursorId, updateItems);
  }

  /**
   * Registers a {@link ItemUpdateInterceptor} to be used for updates to items of the provided {@param modelClazz}.
   *
   * @param modelClazz Class key that will have the {@link ItemUpdateInterceptor} notified when a similar object type
   *                   is updated
   * @param callback   Callback for updates to be run through
   */
  public <T extends DataItem> void registerUpdateInterceptor(Class<T> modelClazz, ItemUpdateInterceptor<T> callback) {
    // Replaces any interceptor already registered for this exact class.
    mItemUpdateInterceptors.put(modelClazz, callback);
  }

  /**
   * Registers a {@link ListUpdateInterceptor} to be used for changes to a provided {@param listCursorId}. This is NOT
   * a global or class based interceptor.
   *
   * @param listCursorId A global unique id for the list
   * @param callback     Callback for updates to be run through.
   * @param <E>          A subclass of {@link DataItem}
   */
  public <E extends DataItem> void registerUpdateInterceptor(Object listCursorId, ListUpdateInterceptor<E> callback) {
    ListCursor listCursor = new ListCursor(listCursorId);
    // Keyed by the list id only, and replaces any earlier interceptor for the same id.
    mListUpdateIterceptors.put(listCursor, callback);
  }

  /**
   * Removes the item with the same {@link DataItem#getId()} as {@param dataItem} from every cached list containing it
   * and from the item cache. Its {@link ItemObserver} listeners are notified that it was destroyed, and the
   * {@link ListObserver} listeners of each containing list receive a removal event.
   *
   * This does NOT remove items based on the instance matching, and instead by the id.
   *
   * @param dataItem Instance of a the models class.
   * @param <T>      A subclass of {@link DataItem}
   */
  @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
  public <T extends DataItem> void remove(T dataItem) {
    ItemCursor dataItemCursor = new ItemCursor(dataItem);
    List<ItemObserver> itemObservers = getItemObservers(dataItemCursor);

    // Item observers receive DESTROYED before the lists and the cache change. They stay registered
    // afterwards.
    dispatchItemEvent(itemObservers, dataItem, Operation.Item.DESTROYED);

    List<ListCursor> listCursors = getContainingListCursors(dataItemCursor);

    for (ListCursor listCursor : listCursors) {
      List<ItemCursor> dataItemCursors = mListCache.get(listCursor);

      // The list may have left the cache since the scan.
      if (dataItemCursors == null) {
        continue;
      }

      // Every matching cursor is removed, so a list holding the id twice keeps none of them.
      dataItemCursors.removeAll(Collections.singleton(dataItemCursor));

      List<DataItem> dataItems = getDataItemsFromItemCursors(dataItemCursors);
      mListCache.put(listCursor, dataItemCursors);
      List<ListObserver> listObservers = getListObservers(listCursor);

      for (ListObserver listObserver : listObservers) {
        // removedItems holds the instance passed in, not the cached one.
        listObserver.onItemsRemoved(dataItems, new ArrayList<>(Collections.singletonList(dataItem)));
      }
    }

    mItemCache.remove(new ItemCursor(dataItem));
  }

  /**
   * Removes all specified {@param dataItems} from a corresponding {@param listCursorId} list.
   *
   * @param listCursorId A global unque id for the list
   * @param dataItems    Items to be removed from the list
   * @param <E>          A subclass of {@link DataItem}
   */
  @SuppressWarnings("unchecked")
  public <E extends DataItem> void remove(Object listCursorId, List<E> dataItems) {
    ListCursor listCursor = new ListCursor(listCursorId);
    List<ListObserver> listObservers = getListObservers(listCursor);
    List<E> cachedItems = getDataItemsForListCursor(listCursor);
    // removeAll matches by the items' own equals(), not by getId() as ListHelper does. cachedItems
    // is a fresh list, so the cache is unchanged until cacheList.
    cachedItems.removeAll(dataItems);

    for (ListObserver listObserver : listObservers) {
      listObserver.onItemsRemoved(cachedItems, new ArrayList<>(dataItems));
    }

    cacheList(listCursorId, cachedItems);
  }

  /**
   * Removes a global list from the cache and notifies all the {@link ListObserver} listeners that they've been
   * destroyed as a result.
   *
   * @param listCursorId A global unique id for the list
   */
  public void removeList(Object listCursorId) {
    ListCursor cursor = new ListCursor(listCursorId);
    List<ListObserver> listObservers = getListObservers(cursor);

    for (ListObserver listObserver : listObservers) {
      // Each observer gets onComplete(true) but stays registered, so later changes under the same
      // id still reach it.
      listObserver.onComplete(true);
    }

    // Only the list entry is dropped; its items stay in the item cache.
    mListCache.remove(cursor);
  }

  /**
   * Creates a {@link ListObservation} through which {@param listObserver} can be subscribed to a list.
   *
   * Subscribing with {@link ListObservation#to(Object, List)} also caches the given list.
   *
   * @param listObserver {@link ListObserver} that will observe changes to a particular list
   * @param <E>          A subclass of {@link DataItem}
   * @return ListObservation instance that should store itself for futher use
   */
  public <E extends DataItem> ListObservation<E> subscribe(ListObserver<E> listObserver) {
    return new ListObservation<>(listObserver, this);
  }

  /**
   * Creates a {@link ItemObservation} through which {@param itemObserver} can be subscribed to a data item.
   *
   * Subscribing with {@link ItemObservation#to(DataItem)} also caches the given item if it is not cached yet.
   *
   * @param itemObserver {@link ItemObserver} that will observe changes to a particular data item
   * @param <T>          A subclass of {@link DataItem}
   * @return ItemObservation instance that should store itself for futher use
   */
  public <T extends DataItem> ItemObservation<T> subscribe(ItemObserver<T> itemObserver) {
    return new ItemObservation<>(itemObserver, this);
  }

  /**
   * Creates a {@link ListObservation} through which {@param listObserver} can be unregistered from a list.
   *
   * @param listObserver {@link ListObserver} that will be removed
   * @param <E>          A subclass of {@link DataItem}
   * @return ListObservation instance that should store itself for futher use
   */
  public <E extends DataItem> ListObservation<E> unsubscribe(ListObserver<E> listObserver) {
    // Builds the same object as subscribe; the method later called on it decides the effect.
    return new ListObservation<>(listObserver, this);
  }

  /**
   * Creates a {@link ItemObservation} through which {@param itemObserver} can be unregistered from a data item.
   *
   * @param itemObserver {@link ItemObserver} that will be removed
   * @param <T>          A subclass of {@link DataItem}
   * @return ItemObservation instance that should store itself for futher use
   */
  public <T extends DataItem> ItemObservation<T> unsubscribe(ItemObserver<T> itemObserver) {
    return new ItemObservation<>(itemObserver, this);
  }

  /**
   * Runs {@param dataItem} through the {@link ItemUpdateInterceptor} registered for its class, notifies the
   * {@link ItemObserver} listeners of the item and stores the result in the item cache.
   *
   * This does NOT update items based on the instance, and instead by the id.
   *
   * @param dataItem Instance of a the models class. This should should have the same {@link DataItem#getId()} as the
   *                 cached item.
   * @param <T>      A subclass of {@link DataItem}
   */
  @SuppressWarnings("unchecked")
  public <T extends DataItem> void update(T dataItem) {
    ItemCursor cursor = new ItemCursor(dataItem);
    DataItem cachedDataItem = mItemCache.get(cursor);
    // The interceptor sees the cached version as the old item, or null when nothing is cached.
    T updatedItem = adaptItem((T) cachedDataItem, dataItem);

    List<ItemObserver> itemObservers = getItemObservers(cursor);

    // Observers get the adapted item, and they run before the cache is written.
    dispatchItemEvent(itemObservers, updatedItem, Operation.Item.UPDATED);

    mItemCache.put(cursor, updatedItem);
  }

  /**
   * Compares old item with new list and makes any additions or removals based on that list. All {@link ListObserver} for
   * a particular list will be updated according to the changes calculated. Will automatically add, remove, insert all
   * the changes to Jackie.
   *
   * @param listCursorId A global unque id for the list
   * @param items        List of items that should be used for updating
   * @param <E>          A subclass of {@link DataItem}
   */
  public <E extends DataItem> void update(Object listCursorId, List<E> items) {
    ListCursor listCursor = new ListCursor(listCursorId);
    List<ListObserver> listObservers = getListObservers(listCursor);

    // A copy of the origin list is needed for inserts and remove comparisons
    List<E> newItems = new ArrayList<>(items);

    // DataItems list from the cache of mListCache. Adjustments to this list should not be reflected in the cacheItem
    List<E> cachedItems = getDataItemsForListCursor(listCursor);

    // Interceptors get a copy of items, so the caller's list is not modified.
    List<E> updatedItems = adaptListUpdate(new ListCursor(listCursorId), cachedItems, newItems);

    // Inserts and removals are found by id only, so an item whose fields changed but whose id
    // stayed the same is neither inserted nor removed. For example, cached [1, 2] and new [2, 3]
    // give inserted [3] and removed [1].
    List<E> insertedItems = ListHelper.calculateInsertedItems(cachedItems, updatedItems);
    List<E> removedItems = ListHelper.calculateRemovedItems(cachedItems, updatedItems);

    for (ListObserver listObserver : listObservers) {
      listObserver.onNext(updatedItems, insertedItems, removedItems);
    }

    // The new list fully replaces the cached one, in the order the interceptor returned.
    cacheList(listCursorId, updatedItems);
  }
}
