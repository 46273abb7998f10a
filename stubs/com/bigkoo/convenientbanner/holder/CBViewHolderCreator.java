// Stand-in for ConvenientBanner 2.1.x com.bigkoo.convenientbanner.holder.CBViewHolderCreator, which no registry
// serves. Written from this app's callers only: the page layout and the holder made for each page's view.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {

    Holder createHolder(View itemView);

    int getLayoutId();
}
