package com.ixnoto.sdk.jackie;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;

/**
 * Cursor that is used as a identifier for a DataItem in Jackie. Each cursor contains a reference to the type and {@link
 * DataItem#getId()}. It is a more fine tuned cursor for {@link ListCursor}, but can be used independently outside of
 * the context of a list.
 */
@EqualsAndHashCode
public class ItemCursor {

  /**
   * Two cursors are equal only when both the id and the type match.
   */
  private Object mId;
  private Type mType;

  /**
   * Constructor for initializing a cursor based on the implementation of the {@link DataItem} interface.
   *
   * @param object {@link DataItem} object
   */
  public ItemCursor(DataItem object) {
    // getClass() is the runtime class, so a subclass instance with the same id gets a different
    // cursor than its parent class. A null object throws NullPointerException.
    this(object.getId(), object.getClass());
  }

  /**
   * Constructor for a cursor from an id and a type.
   *
   * @param id   Id of the data item
   * @param type Type of the data item
   */
  public ItemCursor(Object id, Type type) {
    mId = id;
    mType = type;
  }

  /**
   * Converts a list of {@link DataItem} to a list of {@link ItemCursor}. Generated cursors will preserve the same order
   * as the incoming list.
   *
   * @param items Items that will be used to construct the cursors.
   * @param <E>   a {@link DataItem} subclass
   * @return List of cursors
   */
  public static <E extends DataItem> List<ItemCursor> fromItems(List<E> items) {
    // One cursor per item, in the same order; duplicates are kept.
    List<ItemCursor> cursors = new ArrayList<>(items.size());

    for (E item : items) {
      cursors.add(new ItemCursor(item));
    }

    return cursors;
  }
}
