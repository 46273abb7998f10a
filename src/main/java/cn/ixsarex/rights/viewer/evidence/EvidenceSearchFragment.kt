/*
 * A search screen that hosts an EvidenceListFragment in search mode and feeds it queries from a
 * SearchView. Queries reach the list in two ways. A keyboard submit is ignored if its text equals
 * the last queryString. A tap on search_text_view always searches and also writes a preference
 * flag. Both paths update queryString, so a tap followed by a submit of the same text does nothing
 * on the submit. The close button is enabled only while the query is not empty.
 */
package cn.ixsarex.rights.viewer.evidence

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment

import cn.ixsarex.rights.sdk.utils.KeyboardUtils
import cn.ixsarex.utils.SPUtils

import com.taldavo.tsa.R

class EvidenceSearchFragment : Fragment() {

    companion object {
        private val CLASS_NAME = EvidenceSearchFragment::class.java.simpleName
        private val KEY_TIMESTAMP_VERIFICATION = "$CLASS_NAME.KEY_TIMESTAMP_VERIFICATION"

        @JvmStatic
        fun makeArgs(timeStampVerification: Boolean = false): Bundle = Bundle().apply { putBoolean(KEY_TIMESTAMP_VERIFICATION, timeStampVerification) }

        @JvmStatic
        fun newInstance(args: Bundle): EvidenceSearchFragment {
            return EvidenceSearchFragment().apply { arguments = args }
        }
    }

    private lateinit var evidenceListFragment: EvidenceListFragment
    /**
     * Null at first, so the first submit always differs from it and goes through.
     */
    private var queryString: String? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_evidence_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val timeStampVerification = (arguments ?: Bundle.EMPTY).getBoolean(KEY_TIMESTAMP_VERIFICATION, false)
        evidenceListFragment = EvidenceListFragment.newInstance(
                EvidenceListFragment.makeArgs(
                        true,
                        timeStampVerification
                )
        )
        childFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, evidenceListFragment)
                .commit()
        // Attaches the child synchronously, so the search listeners can use it at once.
        childFragmentManager.executePendingTransactions()

        requireView().findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.search_text_view).setOnClickListener {
            // Unlike onQueryTextSubmit, this path has no duplicate check, but it still records
            // the searched text in queryString.
            val searchAction = requireView().findViewById<SearchView>(R.id.search_view).query
            // query is a CharSequence, so an empty field still passes this check and searches for
            // "".
            if (searchAction != null) {
                // Stores true under the SERACHBACKLIST key through SPUtils each time this path
                // runs a search.
                SPUtils.put(context, "SERACHBACKLIST", true)
                queryString = searchAction.toString()
                evidenceListFragment.search(searchAction.toString())
            }
        }

        setupSearchView()
    }

    private fun setupSearchView() {
        val searchCloseButton = requireView().findViewById<ImageView>(R.id.search_close_btn)
        val queryLength = requireView().findViewById<SearchView>(R.id.search_view).query
        // Sets the starting state of the close button; onQueryTextChange keeps it in step
        // afterwards.
        searchCloseButton.isEnabled = queryLength.isNotEmpty()
        requireView().findViewById<SearchView>(R.id.search_view).apply {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String): Boolean {
                    val searchCloseButton = requireView().findViewById<ImageView>(R.id.search_close_btn)
                    val queryLength =
                            requireView().findViewById<SearchView>(R.id.search_view).query
                    searchCloseButton.isEnabled = queryLength.isNotEmpty()
                    // Returning false leaves the SearchView's default handling of text changes in
                    // place.
                    return false
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    // For example, submitting "abc" twice searches once; the second submit returns
                    // true without searching and leaves focus on the field.
                    if (query != queryString) {
                        queryString = query
                    } else {
                        // Returning true marks the submit as handled, so the SearchView does not
                        // start its default search intent.
                        return true
                    }
                    /* Submit search query to evidence list fragment. */
                    evidenceListFragment.search(query)
                    requireView().findViewById<SearchView>(R.id.search_view).clearFocus()
                    return true
                }
            })
        }
        requireView().findViewById<ImageView>(R.id.search_close_btn).apply {
            setOnClickListener {
                // Passing false clears the text without submitting, which triggers
                // onQueryTextChange and disables this button; queryString is not reset, so
                // submitting the old text again is still skipped.
                requireView().findViewById<SearchView>(R.id.search_view).setQuery("", false)
                requireView().findViewById<SearchView>(R.id.search_view).requestFocus()
                // Focus goes back to the field, but the keyboard is explicitly hidden.
                KeyboardUtils.toggleKeyboard(requireView().findViewById<SearchView>(R.id.search_view), KeyboardUtils.State.HIDE)
            }
        }
        // Expands the SearchView, then drops focus so it does not grab input as soon as the screen
        // opens.
        requireView().findViewById<SearchView>(R.id.search_view).isIconified = false
        requireView().findViewById<SearchView>(R.id.search_view).clearFocus()
        val searchManager =
                activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Loads the activity's searchable configuration, which is what the default submit handling
        // would use.
        requireView().findViewById<SearchView>(R.id.search_view).setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
    }
}
