package cn.ixsarex.rights.viewer.evidence

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity
import cn.ixsarex.rights.ui.NoSwipeViewPager
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.ui.SwitchTabLayout

import com.taldavo.tsa.R

/**
 * 证据页：「我的证据」与「关于证据」两页。makeArgs(true) 时列表用于时间戳验证，选中的证据作为结果返回。
 */
class EvidenceFragment : Fragment(), ScrollableToTop {

    private lateinit var evidencePagerAdapter: EvidencePagerAdapter

    companion object {

        private const val SEARCH_REQUEST_CODE = 7001

        private val KEY_TIMESTAMP_VERIFICATION: String = EvidenceFragment::class.java.simpleName + ".KEY_TIMESTAMP_VERIFICATION"

        @JvmStatic
        fun makeArgs(timeStampVerification: Boolean): Bundle {
            val args = Bundle()
            args.putBoolean(KEY_TIMESTAMP_VERIFICATION, timeStampVerification)
            return args
        }

        @JvmStatic
        fun newInstance(args: Bundle): EvidenceFragment {
            val fragment = EvidenceFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_evidence, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val timeStampVerification = arguments?.getBoolean(KEY_TIMESTAMP_VERIFICATION, false) ?: false
        evidencePagerAdapter = EvidencePagerAdapter(childFragmentManager, timeStampVerification)
        val viewPager = view.findViewById<NoSwipeViewPager>(R.id.view_pager)
        viewPager.adapter = evidencePagerAdapter
        view.findViewById<SwitchTabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
        // The search screen lists in the same mode; an item picked there for verification is handed on.
        view.findViewById<View>(R.id.search_text_view).setOnClickListener {
            HeadlessFragmentStackActivity.startInstanceForResult(this, EvidenceSearchFragment::class.java,
                EvidenceSearchFragment.makeArgs(timeStampVerification), SEARCH_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            activity?.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }
    }

    /**
     * 刷新「我的证据」列表；页面尚未创建时不做任何事。
     */
    fun refresh() {
        if (!::evidencePagerAdapter.isInitialized) return
        (evidencePagerAdapter.getFragmentAtIndex(EvidencePagerAdapter.EVIDENCE_MANAGEMENT_INDEX) as? EvidenceManagementFragment)?.refresh()
    }

    override fun scrollToTop() {
        val viewPager = requireView().findViewById<NoSwipeViewPager>(R.id.view_pager)
        (evidencePagerAdapter.getFragmentAtIndex(viewPager.currentItem) as? ScrollableToTop)?.scrollToTop()
    }
}
