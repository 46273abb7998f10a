/*
 * Provides the two recycle bin tabs, the recoverable and the non-recoverable fragments, with their
 * titles. It also keeps an array that follows the fragments the pager holds right now, so
 * getFragmentAtIndex can return the live instance. instantiateItem and getItem fill a slot, and
 * destroyItem clears it. Only the current fragment is resumed, because of
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT.
 */
package cn.ixsarex.rights.viewer.recycle

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import cn.ixsarex.fragment.BaseFragment

import com.taldavo.tsa.App
import com.taldavo.tsa.R

class RecycleBinPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * One slot per tab. A slot is null before its fragment is created and after it is destroyed.
     */
    private val fragments = arrayOfNulls<Fragment>(FRAGMENT_COUNT)

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        // Clears the slot so getFragmentAtIndex never returns a destroyed fragment.
        fragments[position] = null
    }

    override fun getCount(): Int {
        return FRAGMENT_COUNT
    }

    /**
     * Position 0 gives RecoverableFragment and position 1 gives NoRecoverableFragment. Any other
     * position throws.
     */
    override fun getItem(position: Int): Fragment {
        val fragment: BaseFragment = when (position) {
            EVIDENCE_MANAGEMENT_INDEX -> RecoverableFragment.newInstance()
            1 -> NoRecoverableFragment.newInstance()

            else -> throw IllegalArgumentException("There is no tab fragment at position:$position")
        }

        fragments[position] = fragment
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles are looked up by position, so their order must match getItem.
        return App.context.resources.getString(TAB_TITLE_STRING_IDS[position])
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass may return a fragment the FragmentManager already holds, without calling
        // getItem, for example after the activity is recreated. Recording it here keeps the array
        // correct.
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments[position] = fragment
        return fragment
    }

    fun getFragmentAtIndex(index: Int): Fragment? {
        // Throws IllegalArgumentException for an index of 2 or more. It returns null when that
        // tab's fragment is not currently instantiated.
        require(index < count) { "There is no tab fragment at position: $index" }
        return fragments[index]
    }

    companion object {

        const val EVIDENCE_MANAGEMENT_INDEX = 0

        const val FRAGMENT_COUNT = 2

        private val TAB_TITLE_STRING_IDS = intArrayOf(R.string.recoverable, R.string.no_recoverable)

    }
}
