/*
 * Shows the old invoice-order records for one id in a list. A caller opens it through
 * startActivity, which packs an id, a prices string and a flag into the intent. onCreate reads the
 * id and prices, builds the adapter with the prices, starts the load in the view model and then
 * observes its LiveData. Each response either replaces the adapter's items, shows its next-page
 * progress bar, or just stops the loading indicators.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.ui.emptystate.EmptyStateBuilder
import cn.ixsarex.utils.SPUtils
import com.taldavo.tsa.R
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_old_order_list.*

class OrderOldListActivity : BaseActivity(), ScrollableToTop {
    companion object {
        private val CLASS_NAME = OrderOldListActivity::class.java.simpleName
        /**
         * Extra keys are prefixed with the class's simple name, so they cannot clash with other
         * extras in the same intent.
         */
        private val KEY_ID = "$CLASS_NAME.ID"
        private val KEY_PRICES = "$CLASS_NAME.PRICES"
        private val KEY_STATUS = "$CLASS_NAME.STATUS"

        @JvmStatic
        fun startActivity(context: Context, id: String, prices: String , status: Boolean) {
            val intent = Intent(context, OrderOldListActivity::class.java)
            intent.putExtra(KEY_ID, id)
            intent.putExtra(KEY_PRICES, prices)
            intent.putExtra(KEY_STATUS, status)
            context.startActivity(intent)
        }
    }
    private var orderId: String? = null
    private var prices: String? = null
    private val viewModel: OrderOldListViewModel by viewModels()
    private val compositeDisposable = CompositeDisposable()
    private var status: Boolean? = false

    // recycler_view shows this icon and message when the adapter has no items, for example after
    // an empty result.
    private val EMPTY_STATE = EmptyStateBuilder()
        .iconResId(R.mipmap.img_nodata)
        .messageId(R.string.temporarily_no_data)
        .build()

    private lateinit var orderListAdapter: OrderOldListAdapter
    // Clears both loading indicators: the disabled refresh spinner and the adapter's footer
    // progress bar.
    private fun finishRequest() {
        refresh_layout.isRefreshing = false
        orderListAdapter.hideProgressBar()
    }
    private fun setObservers() {
        viewModel.orderListLiveData.observe(this, Observer { response ->
            when (response.status) {
                cn.ixsarex.rights.sdk.rest.ApiResponse.Status.SUCCESS -> {
                    finishRequest()
                    // toMutableList gives the adapter its own list that bindNext can append to.
                    // Null data leaves the previously bound items in place.
                    response.data?.toMutableList()?.let {
                        orderListAdapter.bind(it)
                    }
                }
                // This only shows the footer progress bar and binds no data, because the items
                // arrive later in a SUCCESS response.
                cn.ixsarex.rights.sdk.rest.ApiResponse.Status.LOADING_NEXT_PAGE -> {
                    orderListAdapter.showProgressBar()
                }
                else -> {
                    // Errors and every other status only stop the indicators, so the list keeps
                    // whatever it showed before.
                    finishRequest()
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_order_list)
        setTitlename(resources.getString(R.string.order_list))
        setTitleLeftimg(R.mipmap.back)
        orderId  = intent.getStringExtra(KEY_ID)
        prices = intent.getStringExtra(KEY_PRICES)
        refresh_layout.isRefreshing = false
        // Pull-to-refresh is turned off, so the only load is the one started below.
        refresh_layout.isEnabled = false
        orderListAdapter = OrderOldListAdapter(prices!!)
        recycler_view.layoutManager = LinearLayoutManager(recycler_view.context)
        recycler_view.adapter = orderListAdapter
        recycler_view.setEmptyStateView(empty_state_view)
        recycler_view.setEmptyState(EMPTY_STATE)
        // Starting the request before observing loses nothing: LiveData hands its latest value to
        // an observer once it is registered and active. This runs on every onCreate, including
        // after a configuration change that reuses the same view model.
        viewModel.getOrderList(orderId!!)
        setObservers()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Each time the activity is destroyed, it writes true under the key applyInvoiceType
        // through SPUtils.
        SPUtils.put(this,"applyInvoiceType", true)
        compositeDisposable.clear()
    }


    override fun scrollToTop() {
        recycler_view.layoutManager?.scrollToPosition(0)
    }

}
