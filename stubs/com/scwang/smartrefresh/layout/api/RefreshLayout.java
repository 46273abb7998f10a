// Stand-in for SmartRefreshLayout 1.1.x com.scwang.smartrefresh.layout.api.RefreshLayout, which no
// registry serves. Written from this app's callers only.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Ends the current load-more. */
    RefreshLayout finishLoadMore();

    /** Ends the current load-more; no further load-more is started. */
    RefreshLayout finishLoadMoreWithNoMoreData();
}
