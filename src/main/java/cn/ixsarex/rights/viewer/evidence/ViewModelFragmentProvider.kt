/*
 * Each invoke returns the same fragment that was passed in at construction.
 */
package cn.ixsarex.rights.viewer.evidence

import androidx.fragment.app.Fragment

internal class ViewModelFragmentProvider(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
