/*
 * Supplies the two fragments of the verification pager and keeps a per-position cache of the live
 * instances, so the activity can reach the current one. getItem builds a new fragment,
 * instantiateItem records whatever instance the base class returns, and destroyItem clears the
 * slot. Only the current page is resumed, and the others stay at most started.
 */
package cn.ixsarex.rights.viewer.verification

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.taldavo.tsa.App
import com.taldavo.tsa.R

class VerificationPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * This is indexed by position; a slot is null while that page has no live fragment.
     */
    private val fragments = arrayOfNulls<Fragment>(FRAGMENT_COUNT)

    companion object {
        const val EVIDENCE_MANAGEMENT_INDEX = 0
        const val FRAGMENT_COUNT = 2

        // Titles are looked up by position, so their order must follow getItem.
        private val TAB_TITLE_STRING_IDS = intArrayOf(R.string.name_app, R.string.tong_yan)
    }

    override fun getCount(): Int {
        return FRAGMENT_COUNT
    }

    override fun getItem(position: Int): Fragment {
        val fragment = when (position) {
            EVIDENCE_MANAGEMENT_INDEX -> {
                TimestampVerificationFragment()
            }
            1 -> {
                CurrencyVerificationFragment()
            }
            else -> {
                throw IllegalArgumentException("There is no tab fragment at position:$position")
            }
        }
        fragments[position] = fragment
        return fragment
    }

    fun getFragmentAtIndex(index: Int): Fragment? {
        if (index >= count) {
            throw IllegalArgumentException("There is no tab fragment at position: $index")
        }
        return fragments[index]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val context : Context = App.context
        return context.resources.getString(TAB_TITLE_STRING_IDS[position])
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The base class may hand back a fragment restored by the FragmentManager instead of
        // calling getItem, so caching here keeps the array pointing at the instance actually
        // shown.
        val instantiateItem = super.instantiateItem(container, position)
        val fragment = instantiateItem as Fragment
        fragments[position] = fragment
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        fragments[position] = null
    }
}
