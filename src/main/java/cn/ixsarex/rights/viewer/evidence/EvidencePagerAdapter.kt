/*
 * Serves two tabs: position 0 is an EvidenceManagementFragment built with the timestamp flag, and
 * position 1 is a CloudFragment. The fragments array mirrors whichever fragment is live at each
 * position. getItem and instantiateItem fill it and destroyItem clears it, so getFragmentAtIndex
 * returns null for a page that is not currently instantiated. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
 */
package cn.ixsarex.rights.viewer.evidence

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import cn.ixsarex.fragment.CloudFragment

import com.taldavo.tsa.App
import com.taldavo.tsa.R

class EvidencePagerAdapter(
    fm: FragmentManager,
    private val timeStampVerification: Boolean
) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    companion object {
        const val FRAGMENT_COUNT = 2
        const val EVIDENCE_MANAGEMENT_INDEX = 0

        /**
         * Indexed by position, so it needs FRAGMENT_COUNT entries; getPageTitle throws for any
         * position outside 0..1.
         */
        private val TAB_TITLE_STRING_IDS = intArrayOf(
            R.string.my_evidence,
            R.string.about_evidence
        )
    }

    private val fragments = arrayOfNulls<Fragment>(FRAGMENT_COUNT)

    override fun getCount() = FRAGMENT_COUNT

    /**
     * FragmentPagerAdapter calls this only when it has no existing fragment for the position; any
     * other value throws.
     */
    override fun getItem(position: Int): Fragment {
        val item = when (position) {
            EVIDENCE_MANAGEMENT_INDEX -> EvidenceManagementFragment.newInstance(EvidenceManagementFragment.makeArgs(timeStampVerification))
            1 -> CloudFragment()
            else -> throw IllegalArgumentException("There is no tab fragment at position:$position")
        }
        fragments[position] = item
        return item
    }

    fun getFragmentAtIndex(index: Int): Fragment? {
        // This check only rejects indexes that are too high; a negative index fails on the array
        // access instead.
        if (index >= count) {
            throw IllegalArgumentException("There is no tab fragment at position: $index")
        }
        return fragments[index]
    }

    override fun getPageTitle(position: Int): CharSequence? =
        App.context.resources.getString(TAB_TITLE_STRING_IDS[position])

    /**
     * super can return a fragment that the FragmentManager restored without calling getItem, so
     * recording it here keeps the array correct after state restore.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Keep a reference to the instantiated fragment at its position
        return (super.instantiateItem(container, position) as Fragment).also { fragment ->
            fragments[position] = fragment
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        // Drop the reference to the destroyed fragment
        fragments[position] = null
    }

}
