/*
 * Pager adapter that creates the two tab fragments, the upload list at index 0 and the download
 * list at index 1. It remembers each fragment it creates so the host can reach the live tab. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current page is resumed. Tab titles are resolved
 * from TAB_TITLE_STRING_IDS through the application context.
 */
package cn.ixsarex.rights.viewer.evidence

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.ixsarex.rights.viewer.down.DownListFragment
import cn.ixsarex.rights.viewer.upload.UploadListFragment

import com.taldavo.tsa.App
import com.taldavo.tsa.R

class EvidenceUploadOrDownAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Filled by getItem. An entry stays null until that page's fragment is created and is
     * overwritten whenever the page is created again.
     */
    private val fragments = arrayOfNulls<Fragment?>(FRAGMENT_COUNT)

    fun getFragmentAtIndex(index: Int): Fragment? {
        // Only indices at or above count are rejected here. A negative index reaches the array and
        // throws its own exception.
        if (index >= count) {
            throw IllegalArgumentException("There is no tab fragment at position: $index")
        } else {
            return fragments[index]
        }

    }

    override fun getItem(position: Int): Fragment {
        val fragment: Fragment = when (position) {
            0 -> UploadListFragment.newInstance()
            EVIDENCE_MANAGEMENT_INDEX -> DownListFragment.newInstance()
            else -> throw IllegalArgumentException("There is no tab fragment at position:$position")
        }
        fragments[position] = fragment
        return fragment

    }

    override fun getCount(): Int = FRAGMENT_COUNT

    override fun getPageTitle(position: Int): CharSequence? {
        val resources = App.context.resources
        // position indexes TAB_TITLE_STRING_IDS directly, so 0 gives the uploading title and 1
        // gives the downloading title.
        return resources.getString(TAB_TITLE_STRING_IDS[position])
    }

    companion object {
        const val FRAGMENT_COUNT = 2

        const val EVIDENCE_MANAGEMENT_INDEX = 1

        private val TAB_TITLE_STRING_IDS = intArrayOf(
            R.string.uploading,
            R.string.downloading
        )

    }

}
