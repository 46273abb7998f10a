/*
 * Lists the orders for the id passed in its intent, with pull-to-refresh and paging as the list is
 * scrolled. OrderListViewModel makes the requests, and the observer turns each orderListLiveData
 * status into adapter calls: SUCCESS replaces the rows, APPEND adds a page, LOADING_NEXT_PAGE
 * shows the footer spinner, and any other status just ends the request. finishRequest clears the
 * refresh spinner, the endless-scroll loading flag and the footer together. It uses
 * endlessScrollListener, which exists only after setupRefreshAndEndlessScroll has run. Both Rx
 * subscriptions are held in compositeDisposable, which is cleared on destroy.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.ui.emptystate.EmptyStateBuilder
import cn.ixsarex.rights.ui.rx.EndlessOnScrollObservable
import cn.ixsarex.rights.ui.rx.EndlessScrollListener
import cn.ixsarex.rights.ui.rx.OnRefreshObservable
import cn.ixsarex.utils.SPUtils

import com.taldavo.tsa.R

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity : BaseActivity() , ScrollableToTop{

  private var orderId: String? = null
  // Icon and message that the recycler's empty-state view shows while the adapter has no rows.
  private val EMPTY_STATE = EmptyStateBuilder().iconResId(R.mipmap.img_nodata).messageId(R.string.temporarily_no_data).build()
  private lateinit var orderListAdapter: OrderListAdapter
  private lateinit var endlessScrollListener: EndlessScrollListener

  private val compositeDisposable = CompositeDisposable()
  private val viewModel: OrderListViewModel by viewModels()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_order_list)
    setTitlename(resources.getString(R.string.order_list))
    setTitleLeftimg(R.mipmap.back)
    // Reads the extra that startActivity wrote under KEY_ID.
    orderId = intent.getStringExtra(KEY_ID)
    Log.e("KEY_ID",orderId)

    orderListAdapter = OrderListAdapter()
    recycler_view.layoutManager = LinearLayoutManager(recycler_view.context)
    recycler_view.adapter = orderListAdapter
    recycler_view.setEmptyStateView(empty_state_view)
    recycler_view.setEmptyState(EMPTY_STATE)
    // Asks for the first page before the refresh and scroll listeners are attached.
    viewModel.getOrderList(orderId!!)
    setupRefreshAndEndlessScroll()
    setObservers()

  }

  private fun setObservers() {
    viewModel.orderListLiveData.observe(this, Observer {
      when (it.status) {
        ApiResponse.Status.SUCCESS -> {
          finishRequest()
          // A null data payload leaves the current rows as they are, though the request is still
          // finished.
          val loadedList = it.data?.toMutableList()
          if (loadedList != null) {
            orderListAdapter.bind(loadedList)
          }
        }
        ApiResponse.Status.LOADING_NEXT_PAGE -> {
          orderListAdapter.showProgressBar()
        }
        ApiResponse.Status.APPEND -> {
          finishRequest()
          val appendList = it.data?.toMutableList()
          if (appendList != null){
            orderListAdapter.bindNext(appendList)
          }
        }
        else -> {
          finishRequest()
        }
      }
    })
  }

  private fun finishRequest() {
    refresh_layout.isRefreshing = false
    endlessScrollListener.setLoadingFinished()
    orderListAdapter.hideProgressBar()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Writes true under the applyInvoiceType key through SPUtils each time this screen is
    // destroyed.
    SPUtils.put(this,"applyInvoiceType",true)

    compositeDisposable.clear()
  }

  companion object {
    private val CLASS_NAME = OrderListActivity::class.java.simpleName
    /**
     * The key is prefixed with the class's simple name, for example OrderListActivity.ID, so it
     * belongs to this screen alone.
     */
    private val KEY_ID = "$CLASS_NAME.ID"

    @JvmStatic
    fun startActivity(context: Context, id: String) {
      val intent = Intent(context, OrderListActivity::class.java)
      intent.putExtra(KEY_ID, id)
      context.startActivity(intent)
    }
  }

  // Jumps straight to the first row, without a smooth scroll.
  override fun scrollToTop() {
    val layoutManager = recycler_view.layoutManager
    layoutManager?.scrollToPosition(0)
  }

  fun setupRefreshAndEndlessScroll() {
    compositeDisposable.add(
      OnRefreshObservable.create(refresh_layout)
        .subscribe {
              // On pull-to-refresh, the paging state is reset and every spinner is cleared before
              // the view model reloads for the same order id.
              endlessScrollListener.reset()
              finishRequest()
          viewModel.refresh(orderId!!)
        }
    )

    // Creates the listener that finishRequest depends on. Its observable fires when scrolling
    // reaches the point that triggers the next page.
    endlessScrollListener = EndlessOnScrollObservable.create(recycler_view)
    compositeDisposable.add(
        endlessScrollListener.observable
          .subscribe {
             // This is posted so that the adapter changes that loadNext leads to are not made inside
             // the RecyclerView scroll callback. Loading stays on until the page's answer ends it.
             recycler_view.post {
               viewModel.loadNext()
             }
          }
    )
  }

}
