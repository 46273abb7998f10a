/*
 * Shows a search screen over recycle-bin evidence, in one of two list modes picked by the integer
 * passed to startActivity. Query submissions, the search button and onResume all call
 * viewModel.buildQueryMap. The results come back through evidenceItemsLiveData and are bound or
 * appended to the one adapter that mode created. Scrolling to the end calls viewModel.loadNext. In
 * mode 0, a restore request goes through viewMainModel, and its reply either removes the item from
 * the list or shows a message. Every adapter access checks evidence_type in the same way, because
 * only the adapter for the current mode is initialized.
 */
package cn.ixsarex.rights.viewer.recycle

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.rights.sdk.models.RecycleEvidenceItem
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.KeyboardUtils
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.rights.ui.emptystate.EmptyStateBuilder
import cn.ixsarex.rights.ui.rx.EndlessOnScrollObservable
import cn.ixsarex.rights.ui.rx.EndlessScrollListener
import cn.ixsarex.rights.ui.rx.OnRefreshObservable
import cn.ixsarex.rights.viewer.recycle.view.RecoverableItemView
import cn.ixsarex.rights.viewer.recycle.view.RecoverableNoItemView
import cn.ixsarex.utils.ToastUtil
import com.alibaba.fastjson.JSON
import com.taldavo.tsa.R
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_recoverable_evidence_search.*

class RecoverableEvidenceSearchActivity : BaseActivity() {

    companion object {
        private val CLASS_NAME = RecoverableEvidenceSearchActivity::class.java.simpleName
        /**
         * The extra key is built from the class's simple name, so the starter and onCreate read
         * the same key.
         */
        private val TYPE_EVIDENCE = CLASS_NAME + ".TYPE"

        @JvmStatic
        fun startActivity(context: Context, type: Int) {
            val intent = Intent(context, RecoverableEvidenceSearchActivity::class.java)
            intent.putExtra(TYPE_EVIDENCE, type)
            context.startActivity(intent)
        }
    }

    private lateinit var endlessScrollListener: EndlessScrollListener
    // Shown by the recycler view whenever the bound list has no items.
    private val EMPTY_STATE =
        EmptyStateBuilder().iconResId(R.mipmap.img_nodata).messageId(R.string.temporarily_no_data)
            .build()
    // Read once in onCreate; a missing extra yields 0, so the restorable mode is the default.
    var evidence_type: Int = 0

    private lateinit var noRecycleBinPagerAdapter: NoRecoverableEvidenceListAdapter
    private lateinit var recycleBinPagerAdapter: RecoverableEvidenceListAdapter
    val viewModel: RecoverableSearchModel by viewModels()
    val viewMainModel: RecoverableModel by viewModels()
    private val compositeDisposable = CompositeDisposable()
    private var queryString: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_recoverable_evidence_search)
        // For example, startActivity(context, 1) sets 1 here, so only noRecycleBinPagerAdapter is
        // assigned and recycleBinPagerAdapter stays uninitialized.
        evidence_type = intent.getIntExtra(TYPE_EVIDENCE, 0)
        if (evidence_type == 0) {
            recycleBinPagerAdapter = RecoverableEvidenceListAdapter(evidenceItemViewListener)
            recycler_view.layoutManager = LinearLayoutManager(recycler_view.context)
            recycler_view.adapter = recycleBinPagerAdapter
        } else {
            noRecycleBinPagerAdapter =
                NoRecoverableEvidenceListAdapter(evidenceNoItemViewListener)
            recycler_view.layoutManager = LinearLayoutManager(recycler_view.context)
            recycler_view.adapter = noRecycleBinPagerAdapter
        }
        recycler_view.setEmptyStateView(empty_state_view)
        recycler_view.setEmptyState(EMPTY_STATE)
        back_button.setOnClickListener { finish() }
        // Runs the current text as a query, even when it is the same as the last submitted one.
        search_text_view.setOnClickListener { if (search_view.query != null) viewModel.buildQueryMap(evidence_type,search_view.query.toString()) }
        setupSearchView()
        setObservers()
        // This must run before any result arrives, because finishRequest uses
        // endlessScrollListener. LiveData only delivers results once the activity is started,
        // which is after this point.
        setupRefreshAndEndlessScroll()
    }

    override fun onResume() {
        super.onResume()
        // Reruns a non-empty query when returning, for example from the details screen, so the
        // list reflects any change made there.
        if (!TextUtils.isEmpty(search_view.query.toString())) {
            viewModel.buildQueryMap(evidence_type,search_view.query.toString())
        }
    }

    private fun setObservers() {
        viewModel.evidenceItemsLiveData.observe(this,
            Observer<ApiResponse<List<RecycleEvidenceItem>>> { response ->
                val myEvidenceItemViewList: List<RecycleEvidenceItem>?
                val myEvidenceItemViewListNext: List<RecycleEvidenceItem>?

                when (response.status) {
                    // This shows the adapter's footer progress while the next page loads.
                    // finishRequest hides it again on SUCCESS, APPEND or any other status.
                    ApiResponse.Status.LOADING_NEXT_PAGE -> if (evidence_type == 0) recycleBinPagerAdapter.showProgressBar() else noRecycleBinPagerAdapter.showProgressBar()
                    ApiResponse.Status.SUCCESS -> {
                        finishRequest()
                        // A SUCCESS status replaces the whole list, while APPEND below adds a page
                        // after it. A null data value leaves the adapter unchanged.
                        myEvidenceItemViewList = response.data?.toList()
                        myEvidenceItemViewList?.let {
                            if (evidence_type == 0) {
                                recycleBinPagerAdapter.bind(myEvidenceItemViewList.toMutableList())
                            } else {
                                noRecycleBinPagerAdapter.bind(myEvidenceItemViewList.toMutableList())
                            }
                        }
                    }
                    ApiResponse.Status.APPEND -> {
                        finishRequest()
                        myEvidenceItemViewListNext = response.data?.toList()
                        myEvidenceItemViewListNext?.let {
                            if (evidence_type == 0) {
                                recycleBinPagerAdapter.bindNext(myEvidenceItemViewListNext.toMutableList())
                            } else {
                                noRecycleBinPagerAdapter.bindNext(myEvidenceItemViewListNext.toMutableList())
                            }
                        }
                    }
                    else -> finishRequest()
                }
            }
        )
        viewMainModel.evidenceRestoreLiveData.observe(this,
            Observer<ApiResponse<Pair<RecycleEvidenceItem, String>>> { response ->
                when (response.status) {
                    ApiResponse.Status.SUCCESS -> {
                        // The second value of the pair is the raw reply body, which is parsed as
                        // JSON. The first value is the item that was sent for restore.
                        val jsonObject = JSON.parseObject(response.data?.second)
                        // Code "7000" means the evidence was restored, so it leaves this list
                        if (jsonObject.get("code") == "7000"){
                            if (evidence_type == 0) {
                                recycleBinPagerAdapter.removeItem(response.data?.first as RecycleEvidenceItem)
                            } else {
                                noRecycleBinPagerAdapter.removeItem(response.data?.first as RecycleEvidenceItem)
                            }
                        }else{
                            // The server's message is shown when it is present; otherwise a fixed
                            // network-error text is shown.
                            if (!TextUtils.isEmpty(jsonObject.getString("message"))){
                                ToastUtil.ShowDialog(this, jsonObject.getString("message"))
                            }else{
                                ToastUtil.ShowDialog(this, "网络异常,请检查网络后再次重试!")
                            }
                        }
                    }
                    ApiResponse.Status.ERROR -> {
                        // A failed request is reported through TsaUtils with the same fixed text,
                        // and the list is left unchanged.
                        TsaUtils.zhuGeNetworkMethod(this,"网络异常,请检查网络后再次重试!")
                    }
                    else -> {
                    }
                }
            }
        )
    }

    // Listener for mode 0 rows: a tap opens the details in mode 0, and the recovery button sends a
    // restore request.
    val evidenceItemViewListener = object : RecoverableItemView.RecoverableItemListener {
        override fun onItemClick(recycleEvidenceItem: RecycleEvidenceItem) {
            RecoverableDetailsActivity.startActivity(this@RecoverableEvidenceSearchActivity, 0,recycleEvidenceItem)
        }

        override fun onRecoveryClick(recycleEvidenceItem: RecycleEvidenceItem) {
            viewMainModel.restoreEvidence(recycleEvidenceItem)
        }
    }

    // Listener for the other mode: it only opens the details in mode 1 and has no restore action.
    val evidenceNoItemViewListener = object : RecoverableNoItemView.RecoverableNoItemListener {

        override fun onItemClick(recycleEvidenceItem: RecycleEvidenceItem) {
            RecoverableDetailsActivity.startActivity(this@RecoverableEvidenceSearchActivity, 1,recycleEvidenceItem)
        }

    }

    // Ends every kind of pending load at once: the refresh spinner, the endless-scroll loading
    // flag and the adapter's footer progress.
    private fun finishRequest() {
        refresh_layout.isRefreshing = false
        endlessScrollListener.setLoadingFinished()
        if (evidence_type == 0) {
            recycleBinPagerAdapter.hideProgressBar()
        } else {
            noRecycleBinPagerAdapter.hideProgressBar()
        }

    }


    private fun setupRefreshAndEndlessScroll() {
        // Pull-to-refresh is turned off, so the refresh subscription below only fires if the
        // layout is enabled elsewhere.
        refresh_layout.isEnabled = false
        val onRefresh = OnRefreshObservable.create(refresh_layout).subscribe {
            // The scroll listener is reset before refreshing so that paging starts again from the
            // first page.
            endlessScrollListener.reset()
            viewModel.refresh()
        }
        compositeDisposable.add(onRefresh)
        endlessScrollListener = EndlessOnScrollObservable.create(recycler_view)
        val onScroll = endlessScrollListener.observable.subscribe {
            // Posting the call defers loadNext until after the current scroll callback has
            // finished.
            recycler_view.post {
                viewModel.loadNext()
            }
        }
        compositeDisposable.add(onScroll)

    }

    private fun setupSearchView() {
        // The clear button is usable only while there is text to clear.
        search_close_btn.isEnabled = search_view.query.isNotEmpty()
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {

                // Submitting the same text again is ignored. Returning true marks the submit as
                // handled, so SearchView does not launch a search intent itself.
                if (query == queryString) {
                    return true
                }
                queryString = query

                viewModel.buildQueryMap(evidence_type,queryString.toString())

                search_view.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                search_close_btn.isEnabled = search_view.query.isNotEmpty()
                // Returning false leaves SearchView's default handling of text changes in place.
                return false
            }
        })

        search_close_btn.setOnClickListener {
            // Clears the text without submitting it, so the shown results stay until the next
            // query.
            search_view.setQuery("", false)
            search_view.requestFocus()
            KeyboardUtils.toggleKeyboard(
                this.search_view, KeyboardUtils.State.HIDE
            )
        }

        // The view starts expanded, but with focus cleared so the keyboard does not open on entry.
        search_view.isIconified = false
        search_view.clearFocus()

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Links the view to this activity's searchable configuration.
        search_view.setSearchableInfo(searchManager.getSearchableInfo(componentName))
    }
}
