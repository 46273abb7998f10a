/*
 * Supplies a ViewPager with pages taken from a list of fragments, one page per list entry, in list
 * order.
 */
package cn.ixsarex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的 Fragment 适配器
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    List<Fragment> fragments = new ArrayList<>();
    public FragmentAdapter(FragmentManager fm,List<Fragment> list) {
        super(fm);
        // The caller's list is kept by reference, so its size and order decide the page count and
        // which fragment each position returns.
        this.fragments = list;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }




}
