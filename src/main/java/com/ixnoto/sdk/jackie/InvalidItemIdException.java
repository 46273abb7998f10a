package com.ixnoto.sdk.jackie;

/**
 * Exception that is thrown when you return a different DataItem instance id from
 * {@link ItemUpdateInterceptor#adapt(DataItem, DataItem)} then the original item's id.
 *
 * @see ItemUpdateInterceptor
 */
public class InvalidItemIdException extends RuntimeException {

  /**
   * Unchecked, so update paths need not declare it.
   */
  public InvalidItemIdException(String msg) {
    super(msg);
  }
}
