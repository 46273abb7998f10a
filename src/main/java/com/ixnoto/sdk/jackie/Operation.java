package com.ixnoto.sdk.jackie;

/**
 * Kinds of events Jackie reports.
 */
public final class Operation {

  private Operation() {
  }

  /**
   * What happened to an observed item.
   */
  public enum Item {
    /** An observer subscribed and receives the current item. */
    SUBSCRIBED,
    /** An observer unsubscribed. */
    UNSUBSCRIBED,
    /** The item changed. */
    UPDATED,
    /** The item was removed from the cache. */
    DESTROYED
  }

  /**
   * What happened to an item of an observed list (see {@link Diff}).
   */
  public enum List {
    APPENDED,
    REMOVED
  }
}
