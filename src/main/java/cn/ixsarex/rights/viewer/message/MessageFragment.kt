/*
 * Shows the user's messages in a paged list with swipe-to-refresh, backed by MessageViewModel.
 * onViewCreated builds the adapter, registers the LiveData observers, then wires the refresh and
 * endless-scroll streams. A pull on the list calls viewModel.refresh, and reaching the end of the
 * list calls viewModel.loadNext. The observer replaces the list on SUCCESS, appends on APPEND and
 * shows the footer progress on LOADING_NEXT_PAGE; other responses and errors go through
 * finishRequest. Both subscriptions live in compositeDisposable and are cleared when the view is
 * destroyed.
 */
package cn.ixsarex.rights.viewer.message

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.ixsarex.rights.sdk.models.Message
import cn.ixsarex.rights.sdk.models.MessageKind
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.DeepLinkHelper
import cn.ixsarex.rights.sdk.utils.DeepLinkListener
import cn.ixsarex.rights.sdk.utils.SharedPrefs
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.ui.emptystate.EmptyStateBuilder
import cn.ixsarex.rights.ui.recyclerview.EmptyStateRecyclerView
import cn.ixsarex.rights.ui.rx.EndlessOnScrollObservable
import cn.ixsarex.rights.ui.rx.EndlessScrollListener
import cn.ixsarex.rights.ui.rx.OnRefreshObservable
import cn.ixsarex.rights.viewer.message.view.MessageItemView
import cn.ixsarex.utils.SPUtils
import com.taldavo.tsa.R
import io.reactivex.disposables.CompositeDisposable

class MessageFragment : Fragment(), ScrollableToTop {

    private lateinit var messageAdapter: MessageAdapter
    /**
     * Assigned only in setupRefreshAndEndlessScroll. finishRequest and the refresh subscription
     * both dereference it, so neither may run before that assignment.
     */
    private lateinit var endlessScrollListener: EndlessScrollListener

    private val EMPTY_STATE = EmptyStateBuilder().iconResId(R.mipmap.ic_message_empty)
            .messageId(R.string.no_message)
            .build()

    private val viewModel: MessageViewModel by viewModels()
    private val compositeDisposable = CompositeDisposable()

    /**
     * Only CARD messages react to a click: their content.card.link is parsed as a Uri and handed
     * to DeepLinkHelper, which starts any resulting Intent from this fragment. A missing content,
     * card or link makes the click do nothing.
     */
    private val messageItemListener =  object : MessageItemView.MessageItemListener {
        override fun onItemClick(message: Message) {
            if (message.kind == MessageKind.CARD) {
                val deepLinkHelper = DeepLinkHelper(requireContext(), object : DeepLinkListener {
                    override fun launchActivityWithIntent(intent: Intent) {
                        startActivity(intent)
                    }
                })
                message.content?.card?.link?.let { deepLinkHelper.handleUrl(Uri.parse(it)) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.title_name).text = getString(R.string.message)
        // message listeners need to be hooked up correctly for onClick to happen

        messageAdapter = MessageAdapter(messageItemListener)

        val emptyStateRecyclerView = requireView().findViewById<EmptyStateRecyclerView>(R.id.recycler_view)
        emptyStateRecyclerView.layoutManager = LinearLayoutManager(emptyStateRecyclerView.getContext())
        emptyStateRecyclerView.adapter = messageAdapter
        emptyStateRecyclerView.setEmptyStateView(requireView().findViewById(R.id.empty_state_view))
        emptyStateRecyclerView.setEmptyState(EMPTY_STATE)

        // The observers bind into messageAdapter, so they are registered only after it exists.
        // LiveData delivers values only once the view lifecycle is started, which comes after this
        // method returns.
        setObservers()

        setupRefreshAndEndlessScroll()
    }

    private fun setObservers() {
        viewModel.messagesLiveData.observe(viewLifecycleOwner, Observer { response ->
            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    finishRequest()
                    response.data?.let {
                        messageAdapter.bind(it.toMutableList())
                    }
                }
                ApiResponse.Status.LOADING_NEXT_PAGE -> {
                    messageAdapter.showProgressBar()
                }
                ApiResponse.Status.APPEND -> {
                    finishRequest()
                    response.data?.let {
                        messageAdapter.bindNext(it.toMutableList())
                    }
                }
                else -> finishRequest()
            }
        })

        viewModel.makeMessagesErrorLiveData.observe(viewLifecycleOwner, Observer {message ->
            finishRequest()
            // Treats characters 7 to 9 of the error text as a status code. Text shorter than 10
            // characters is skipped so that substring cannot throw.
            if (!TextUtils.isEmpty(message) && message.length >= 10) {
                val substring = message.substring(7, 10)
                if(substring == "401") {//401表示登陆失效
                    SPUtils.put(this.context, "access_token", "")
                    SPUtils.put(this.context, "isLogin", false)
                    SPUtils.put(this.context, "ISTRUEACCOUNTREDEVENLOES", true)
                    SPUtils.put(this.context, "FISRSTPHONETYPE", false)
                    SPUtils.put(this.context, "FRISTEEVIDENCE", false)
                }
            }
        })
    }

    /**
     * Runs for every finished or failed response. It stops the swipe spinner, marks the
     * endless-scroll listener finished and hides the adapter's footer progress bar, all in one
     * step.
     */
    private fun finishRequest() {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        swipeRefreshLayout.isRefreshing = false
        endlessScrollListener.setLoadingFinished()
        messageAdapter.hideProgressBar()
    }

    private fun setupRefreshAndEndlessScroll() {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        val disposable = OnRefreshObservable.create(swipeRefreshLayout).subscribe { it ->
            endlessScrollListener.reset()
            viewModel.refresh()
        }
        compositeDisposable.add(disposable)
        val emptyStateRecyclerView = requireView().findViewById<EmptyStateRecyclerView>(R.id.recycler_view)

        endlessScrollListener = EndlessOnScrollObservable.create(emptyStateRecyclerView)

        val endlessScrollDisposable = endlessScrollListener.observable.subscribe {
            // post puts loadNext on the view's message queue, so it runs after the current scroll
            // callback returns rather than inside it.
            requireView().findViewById<EmptyStateRecyclerView>(R.id.recycler_view).post {
                viewModel.loadNext()
            }
        }
        compositeDisposable.add(endlessScrollDisposable)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes both subscriptions but keeps the container usable, so a recreated view
        // can add new ones.
        compositeDisposable.clear()
    }

    companion object {

        @JvmStatic
        fun newInstance() = MessageFragment()
    }

    /**
     * Reloads only when SharedPrefs reports a logged-in user; otherwise the call does nothing.
     */
    fun refresh() {
        if (SharedPrefs.sharedInstance.isLogin) {
            viewModel.refresh()
        }
    }

    override fun scrollToTop() {
        val emptyStateRecyclerView = requireView().findViewById<EmptyStateRecyclerView>(R.id.recycler_view)
        emptyStateRecyclerView.layoutManager?.scrollToPosition(0)
    }
}
