/*
 * Shows an upload tab and a download tab in a non-swiping pager, with a tab layout bound to that
 * pager and a back button that forwards to the host activity. Callers build the fragment with
 * makeArgs and then newInstance; the boolean argument chooses the tab selected when the view is
 * created. scrollToTop passes the request on to whichever tab fragment is current, but only if
 * that fragment supports scrolling to top.
 */
package cn.ixsarex.rights.viewer.evidence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment

import cn.ixsarex.rights.ui.NoSwipeViewPager
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.ui.SwitchTabLayout

import com.taldavo.tsa.R

/**
 * 证据管理上传下载页
 */
class EvidenceUploadAndDownActivity : Fragment(), ScrollableToTop {

    /**
     * Assigned in onViewCreated and read by scrollToTop, so scrollToTop must only run after the
     * view exists.
     */
    private lateinit var evidencePagerAdapter: EvidenceUploadOrDownAdapter

    companion object {

        private val CLASS_NAME: String = EvidenceUploadAndDownActivity::class.java.simpleName

        /**
         * The bundle key is prefixed with the class's simple name, which keeps it distinct from
         * keys built the same way by other classes.
         */
        private val UPLOADORDOWN: String = "$CLASS_NAME.UPLOADORDOWN"

        @JvmStatic
        fun makeArgs(uploadOrDown: Boolean = false): Bundle {
            val args = Bundle()
            args.putBoolean(UPLOADORDOWN, uploadOrDown)
            return args
        }

        @JvmStatic
        fun newInstance(args: Bundle): EvidenceUploadAndDownActivity {
            val fragment = EvidenceUploadAndDownActivity()
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_evidence_upload_down, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The child fragment manager ties the tab fragments' lifecycle to this fragment rather
        // than to the activity.
        evidencePagerAdapter = EvidenceUploadOrDownAdapter(childFragmentManager)
        val mViewPager = requireView().findViewById<NoSwipeViewPager>(R.id.view_pager)
        mViewPager.adapter = evidencePagerAdapter
        val mTabLayout = requireView().findViewById<SwitchTabLayout>(R.id.tab_layout)
        mTabLayout.setupWithViewPager(requireView().findViewById<NoSwipeViewPager>(R.id.view_pager))
        // Missing arguments and a missing key both fall back to false.
        val isUpload = arguments?.getBoolean(UPLOADORDOWN, false) ?: false
        mViewPager.addOnPageChangeListener(EvidencePageChangeListener())
        val backButton = requireView().findViewById<ImageButton>(R.id.back_button)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }

        })
        // true selects tab index 1; false or a missing argument selects tab index 0.
        if (isUpload) {
            mTabLayout.setSelectTab(1)
        } else {
            mTabLayout.setSelectTab(0)
        }

    }

    /**
     * Reads the pager's current index and asks the adapter for the fragment cached at that index.
     * If the page was never created, the cached value is null and fails the is check, so nothing
     * happens. The same applies if the page does not implement ScrollableToTop.
     */
    override fun scrollToTop() {
        val mViewPager = requireView().findViewById<NoSwipeViewPager>(R.id.view_pager)
        val currentFragment = evidencePagerAdapter
            .getFragmentAtIndex(mViewPager.currentItem)
        if (currentFragment is ScrollableToTop) {
            (currentFragment as ScrollableToTop).scrollToTop()
        }
    }

}
