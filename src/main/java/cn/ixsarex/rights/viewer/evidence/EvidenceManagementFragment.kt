/*
 * Hosts an EvidenceListFragment as a child in fragment_container, with two dropdown filter bars
 * above it, one for evidence type and one for time order. Each bar keeps its current choice as a
 * String tag on its LinearLayout. Picking an item from either dropdown updates that tag and the
 * bar's label, then calls loadEvidenceList with both tags, so every reload carries the two filters
 * together. onViewCreated has to run before refresh, scrollToTop or either click handler, because
 * those use the lateinit evidenceListFragment.
 */
package cn.ixsarex.rights.viewer.evidence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.ixsarex.rights.sdk.utils.TsaLogUtil
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.ui.popupwindow.ListPopupWindow
import cn.ixsarex.utils.Tools

import com.taldavo.tsa.R

open class EvidenceManagementFragment : Fragment(), ScrollableToTop {

    companion object {
        private val CLASS_NAME = EvidenceManagementFragment::class.java.simpleName
        /**
         * The key is prefixed with the class's simple name, which separates it from the key of the
         * same name in EvidenceSearchFragment.
         */
        private val KEY_TIMESTAMP_VERIFICATION = "$CLASS_NAME.KEY_TIMESTAMP_VERIFICATION"

        @JvmStatic
        fun makeArgs(timeStampVerification: Boolean = false): Bundle = Bundle().apply { putBoolean(KEY_TIMESTAMP_VERIFICATION, timeStampVerification) }

        @JvmStatic
        fun newInstance(args: Bundle): EvidenceManagementFragment {
            return EvidenceManagementFragment().apply { arguments = args }
        }
    }

    /**
     * Set only in onViewCreated; calling refresh or scrollToTop before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var evidenceListFragment: EvidenceListFragment

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_evidence_management, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If there are no arguments, or the key is missing, the flag falls back to false.
        val timeStampVerification = (arguments ?: Bundle.EMPTY).getBoolean(KEY_TIMESTAMP_VERIFICATION, false)
        // false is the first makeArgs flag, which EvidenceSearchFragment sets to true; the
        // timestamp flag is passed through unchanged.
        evidenceListFragment = EvidenceListFragment.newInstance(EvidenceListFragment.makeArgs(false, timeStampVerification))
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, evidenceListFragment)
            .commit()
        // Runs the queued replace right away, so the child fragment is attached before the
        // listeners below can call into it.
        childFragmentManager.executePendingTransactions()

        // The starting tag must be a String, because both click handlers cast it with as String;
        // only the tag is set here, not the text view's label.
        requireView().findViewById<LinearLayout>(R.id.all_evidence_layout).apply {
            tag = resources.getString(R.string.all_evidence)
            setOnClickListener { onAllEvidenceClick() }
        }

        // The default time order is the from_near_to_far string, which is also the second entry in
        // onTimeSortClick's list.
        requireView().findViewById<LinearLayout>(R.id.time_sort_layout).apply {
            tag = resources.getString(R.string.from_near_to_far)
            setOnClickListener { onTimeSortClick() }
        }
    }

    fun refresh(){
        evidenceListFragment.refresh()
    }

    /*
     * Evidence type selected.
     */
    private fun onAllEvidenceClick() {
        // These are display strings, and the chosen one is handed to loadEvidenceList as
        // evidenceTypeString exactly as shown.
        val evidenceTypes = mutableListOf(
            resources.getString(R.string.all_evidence),
            resources.getString(R.string.picture_evidence),
            resources.getString(R.string.record_evidence),
            resources.getString(R.string.picture_recording_evidence),
            resources.getString(R.string.webpage_evidence),
            resources.getString(R.string.screen_recording_evidence),
            resources.getString(R.string.evidence_platform_webpage),
            resources.getString(R.string.evidence_platform_record_screen)
        )
        // The popup is anchored under the type bar with zero offsets, and the bar's current tag is
        // passed in as selectedStr.
        Tools.showAsDropDown(ListPopupWindow(
                context = requireContext(),
                selectedStr = requireView().findViewById<LinearLayout>(R.id.all_evidence_layout).tag as String,
                listPopupWindowListener = object : ListPopupWindow.ListPopupWindowListener {
                    override fun onItemClick(item: String) {
                        // The tag is updated before the load, so a later time-sort choice reads
                        // this type back from it.
                        requireView().findViewById<LinearLayout>(R.id.all_evidence_layout).tag = item
                        requireView().findViewById<TextView>(R.id.evidence_text_view).text = item
                        /* Submit sort query to evidence list fragment. */
                        evidenceListFragment.loadEvidenceList(
                                evidenceTypeString = item,
                                timeSortString = requireView().findViewById<LinearLayout>(R.id.time_sort_layout).tag as String
                        )
                        TsaLogUtil.addLog("evidence_type_sort")
                    }
                },
                listStr = evidenceTypes
        ), requireView().findViewById<LinearLayout>(R.id.all_evidence_layout), 0, 0)
    }

    /*
     * Time sort selected.
     */
    private fun onTimeSortClick() {
        val timeSort = mutableListOf(
            resources.getString(R.string.from_far_to_near),
            resources.getString(R.string.from_near_to_far)
        )
        Tools.showAsDropDown(ListPopupWindow(
                context = requireContext(),
                selectedStr = requireView().findViewById<LinearLayout>(R.id.time_sort_layout).tag as String,
                listPopupWindowListener = object : ListPopupWindow.ListPopupWindowListener {
                    override fun onItemClick(item: String) {
                        requireView().findViewById<LinearLayout>(R.id.time_sort_layout).tag = item
                        requireView().findViewById<TextView>(R.id.time_sort_text).text = item
                        /* Submit sort query to evidence list fragment. */
                        evidenceListFragment.loadEvidenceList(
                                evidenceTypeString = requireView().findViewById<LinearLayout>(R.id.all_evidence_layout).tag as String,
                                timeSortString = item
                        )
                        TsaLogUtil.addLog("evidence_time_sort")
                    }
                },
                listStr = timeSort
        ), requireView().findViewById<LinearLayout>(R.id.time_sort_layout), 0, 0)
    }

    override fun scrollToTop() {
        evidenceListFragment.scrollToTop()
    }
}
