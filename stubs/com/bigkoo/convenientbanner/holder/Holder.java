// Stand-in for ConvenientBanner 2.1.x com.bigkoo.convenientbanner.holder.Holder, which no registry serves. Written
// from this app's callers only: a page's view, found once, then shown with one item of the banner's list.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public abstract class Holder<T> {

    protected Holder(View itemView) {
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
