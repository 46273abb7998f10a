package com.ixnoto.sdk.jackie;

import lombok.EqualsAndHashCode;

/**
 * Cursor for a list used as a identifier for a list in Jackie. Each cursor can contain a reference to any object.
 * Preferably, {@param compoundCursorId} is an instance of a Object that generates a consistent hash. This is a good
 * identifier because we override equals/hashCode.
 */
@EqualsAndHashCode
class ListCursor {

  /**
   * Equality and hash use only this id, so any two cursors with equal ids share one cached list,
   * its observers and its interceptor.
   */
  private Object mId;

  /**
   * Constructor for a ListCursor.
   *
   * @param compoundCursorId A Object identifier can be any Object that is preferably immutable so it is not constantly
   *                         changing
   */
  public ListCursor(Object compoundCursorId) {
    mId = compoundCursorId;
  }
}
