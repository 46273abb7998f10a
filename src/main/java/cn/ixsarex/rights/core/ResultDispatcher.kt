/*
 * Forwards an activity result to every live fragment under a FragmentManager, nested ones
 * included. getAllFragments walks the tree through collectFragments, and dispatchResult calls
 * onActivityResult on each fragment it finds.
 */
package cn.ixsarex.rights.core

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object ResultDispatcher {

    /**
     * Depth-first, adding each parent before its children. A fragment that fails isAvailable is
     * skipped along with its whole subtree, and a null manager ends the recursion.
     */
    private fun collectFragments(fragmentList: MutableList<Fragment>, fm: FragmentManager?) {
        if (fm != null) {
            val fragments = fm.fragments
            fragments.filter(ResultDispatcher::isAvailable)
                    .forEach {
                        fragmentList.add(it)
                        collectFragments(fragmentList, it.childFragmentManager)
                    }
        }
    }

    private fun getAllFragments(fm: FragmentManager): List<Fragment> {
        val list = mutableListOf<Fragment>()
        collectFragments(list, fm)
        return list
    }

    private fun isAvailable(fragment: Fragment?): Boolean {
        return fragment != null
                && !fragment.isDetached
                && !fragment.isRemoving
                && fragment.host != null
    }

    fun dispatchResult(fm: FragmentManager, requestCode: Int, resultCode: Int, data: Intent?) {
        getAllFragments(fm).forEach {
            // Only the low 16 bits of the request code are kept, so 0x10005 arrives as 5.
            it.onActivityResult(0xffff and requestCode, resultCode, data)
        }
    }

}
