// Stand-in for ConvenientBanner 2.1.x com.bigkoo.convenientbanner.listener.OnItemClickListener, which no registry
// serves: a tap on the banner's page at that position of its list.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
