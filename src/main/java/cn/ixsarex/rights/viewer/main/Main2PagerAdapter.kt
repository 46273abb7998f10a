/*
 * Supplies the two main tab fragments to a view pager and caches the live instance for each
 * position. getItem builds a new fragment, instantiateItem records whatever the base class
 * returns, and destroyItem clears that slot.
 */
package cn.ixsarex.rights.viewer.main

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.ixsarex.rights.viewer.home.Home2Fragment
import cn.ixsarex.rights.viewer.my.My2Fragment

/**
 * Provides swipe capabilities for the main tab fragments.
 */
class Main2PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    companion object {
        const val OBTAIN_EVIDENCE_TAB_INDEX: Int = 0
        const val PERSONAL_CENTER_INDEX: Int = 1
        private const val NUMBER_FRAGMENTS: Int = 2
    }

    private val fragments: Array<Fragment?> = arrayOfNulls(NUMBER_FRAGMENTS)

    override fun getCount(): Int {
        return NUMBER_FRAGMENTS
    }

    /**
     * Returns null until the pager has instantiated the page at this index, or after it has
     * destroyed it.
     */
    fun getFragmentAtIndex(index: Int): Fragment? {
        if (index >= count) {
            throw IllegalArgumentException("There is no tab fragment at position: $index")
        }

        return fragments[index]
    }

    /**
     * Position 0 yields Home2Fragment and position 1 yields My2Fragment; any other position
     * throws.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = when (position) {
            OBTAIN_EVIDENCE_TAB_INDEX -> {
                Home2Fragment()
            }
            PERSONAL_CENTER_INDEX -> {
                My2Fragment()
            }
            else -> {
                throw IllegalArgumentException("There is no tab fragment at position:$position")
            }
        }

        fragments[position] = fragment

        return fragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Caching here as well covers fragments the base class restores from saved state without
        // calling getItem.
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments[position] = fragment
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        // Clearing the slot keeps getFragmentAtIndex from handing out a destroyed fragment.
        fragments[position] = null
    }
}
