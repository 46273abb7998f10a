package cn.ixsarex.rights.viewer.main

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.ixsarex.rights.viewer.evidence.EvidenceFragment
import cn.ixsarex.rights.viewer.home.HomeFragment
import cn.ixsarex.rights.viewer.message.MessageFragment
import cn.ixsarex.rights.viewer.my.MyFragment

/**
 * The four bottom-navigation pages of Main2Activity.
 */
class MainPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    companion object {
        // Same values as Main2Activity.POS_TAB_*
        const val OBTAIN_EVIDENCE_TAB_INDEX: Int = 0
        const val EVIDENCE_TAB_INDEX: Int = 1
        const val MESSAGE_TAB_INDEX: Int = 2
        const val PERSONAL_CENTER_INDEX: Int = 3
        private const val NUMBER_FRAGMENTS: Int = 4
    }

    private val fragments: Array<Fragment?> = arrayOfNulls(NUMBER_FRAGMENTS)

    override fun getCount(): Int {
        return NUMBER_FRAGMENTS
    }

    /**
     * Returns null while that page is not instantiated.
     */
    fun getFragmentAtIndex(index: Int): Fragment? {
        if (index >= count) {
            throw IllegalArgumentException("There is no tab fragment at position: $index")
        }

        return fragments[index]
    }

    override fun getItem(position: Int): Fragment {
        val fragment = when (position) {
            OBTAIN_EVIDENCE_TAB_INDEX -> HomeFragment()
            EVIDENCE_TAB_INDEX -> EvidenceFragment.newInstance(EvidenceFragment.makeArgs(false))
            MESSAGE_TAB_INDEX -> MessageFragment.newInstance()
            PERSONAL_CENTER_INDEX -> MyFragment()
            else -> throw IllegalArgumentException("There is no tab fragment at position:$position")
        }

        fragments[position] = fragment

        return fragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A fragment restored from saved state skips getItem, so the slot is set here too.
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments[position] = fragment
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        fragments[position] = null
    }
}
