/*
 * Binds one paged list endpoint to a RestSubscriber. Requests go through RestManager on the IO
 * scheduler, results return on the main thread, and each page is written into the Jackie list
 * stored under listIdentifier. The subscriber is not fed from the response directly: it hears
 * about data only through the ListObserver that subscribe() registers on that list, so subscribe()
 * is needed for updates to arrive. unsubscribe() stops them and disposes any request in flight.
 * refresh() resets pagination and fetches the first page, which goes to jackie.update; loadNext()
 * fetches the following page, which goes to jackie.append.
 */
package cn.ixsarex.rights.sdk.rest

import android.util.Log

import cn.ixsarex.rights.sdk.models.PagedResult

import com.ixnoto.sdk.jackie.DataItem
import com.ixnoto.sdk.jackie.Jackie
import com.ixnoto.sdk.jackie.ListObserver

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RestBinder<T : DataItem> constructor(
        private val restSubscriber: RestSubscriber<T>,
        private val endpoint: String,
        private val isIndexedPagination: Boolean,
        private val nextPageQueryParamName: String,
        params: RestQueryMap? = null,
        listIdentifier: String? = null
) {
    companion object {
        //分页查询page
        const val PAGE = "page"
        private val TAG = RestBinder::class.java.name
        //没有更多数据
        private val END_OF_RESULTS: Void? = null
    }

    //接口类型区分
    object Endpoints {
        /**
         * 查看证据
         */
        const val EVIDENCE_LIST = "evidence/selectEvidence"
        //根据不同类型进行区分

        /**
         * 查看发票开具记录
         */
        const val INVOICE_HISTORY_LIST =     "invoice/selectInvoice"

        /**
         * 查看可以申请的发票
         */
        const val APPLY_INVOICE_LIST = "order/queryOrder"

        /**
         * 查看消息中心记录
         */
        const val MESSAGES_LIST =     "customer/getAllMessages"

        /**
         * 回收站证据
         */
        const val RECYCLER_LIST = "recycler/search"
    }

    //模型类型转换
    private var typeAdapter: RestItemTypeAdapter<DataItem, DataItem>? = null
    //需要强制刷新
    private val forceNewResponse: Boolean
    //列表缓存标识
    private val listIdentifier: String
    //下一页
    private var nextPage: Any?
    //当前页数
    private var currentPage: Any? = null
    //总条数
    private var totalItems: Int = 0
    //订阅当前端点
    private var endpointSubscription: Disposable? = null
    /**
     * Shared request parameters; the entry named by nextPageQueryParamName is overwritten here
     * before every request.
     */
    var params: RestQueryMap = RestQueryMap()
    private var jackie: Jackie = Jackie.chan()
    private var restManager: RestManager = RestManager.sharedInstance()
    //注册list更改事件后，在多个DataObserver之间共享
    private val mListObserver: ListObserver<T>

    init {
        this.forceNewResponse = true

        params?.let {
            this.params.putAll(it)
        }

        // An explicit identifier wins; otherwise it is derived from the endpoint and the initial
        // params, so binders with equal endpoint and params use the same cache key.
        this.listIdentifier = listIdentifier ?: buildListIdentifier(endpoint, this.params)
        // Indexed pagination starts at page 1; otherwise the next-page value starts as null.
        this.nextPage = if (isIndexedPagination) 1 else null

        //监听更改
        this.mListObserver = object : ListObserver<T>() {
            override fun onItemsAppended(itemList: List<T>, appendedItems: List<T>) {
                // Appends pass only the new items to the subscriber, mapped through the adapter.
                restSubscriber.onAppend(adaptItemList(appendedItems))
            }

            override fun onItemsInserted(itemList: List<T>, insertedItems: List<T>, atIndex: Int) {
                // Inserted items are forwarded without going through the type adapter.
                restSubscriber.onInsert(insertedItems, atIndex)
            }

            override fun onItemsRemoved(itemList: List<T>, removedItems: List<T>) {
                restSubscriber.onRemove(adaptItemList(removedItems))
            }

            override fun onNext(itemList: List<T>, appendedItems: List<T>, removedItems: List<T>) {
                // onNext sends the whole current list, not only the changed items.
                restSubscriber.onUpdate(adaptItemList(itemList))
            }
        }
    }

    //把数据转换为观察者的类型
    //注册了一个类型适配器，可以在订阅者获取数据之前运行。它可以将末尾的模型更改为其他模型，获取模型映射等。
    private fun adaptItemList(itemList: List<T>): List<T> {
        var itemListForRestSubscriber = itemList
        // Without an adapter the list passes through unchanged; with one, items the adapter maps
        // to null are dropped.
        typeAdapter?.let { adapter ->
            itemListForRestSubscriber = itemList.mapNotNull {
                adapter.adapt(it) as T?
            }
        }
        return itemListForRestSubscriber
    }

    //生成列表缓存标识
    private fun buildListIdentifier(endpoint: String, params: RestQueryMap): String {
        if (params.isEmpty) {
            // No params gives the bare endpoint, e.g. "recycler/search".
            return endpoint
        }

        val pairs = StringBuilder()
        // Sorting the keys makes the identifier independent of insertion order, e.g. {type=2,
        // status=0} on the evidence endpoint gives "evidence/selectEvidence?status=0&type=2".
        for ((key, value) in params.toSortedMap()) {
            pairs.append("&").append(key).append("=").append(value)
        }

        var listIdentifier = endpoint
        if (pairs.isNotEmpty()) {
            // substring(1) drops the leading "&" of the first pair.
            listIdentifier = String.format("%s?%s", endpoint, pairs.toString().substring(1))
        }
        return listIdentifier
    }

    //缓存items数据，第一页时覆盖，否则追加
    private fun <E : DataItem> cacheItems(items: List<E>) {
        if (isFirstPage()) {
            jackie.update(listIdentifier, items)
        } else {
            jackie.append(listIdentifier, items)
        }
    }

    //是否查询第一页数据
    private fun isFirstPage() =
            if (isIndexedPagination) {
                // For indexed pagination a null current page counts as page 1 and is stored as 1.
                if (currentPage == null)
                    currentPage = 1
                (currentPage as Int) == 1
            } else {
                currentPage == null
            }

    //进行网络请求
    private fun makeRequest() {
        // onStart fires before the endpoint check, even when no request is then made.
        restSubscriber.onStart()

        // Disposing the previous request first means only the latest page request can deliver
        // results.
        RestManager.safeDispose(endpointSubscription)
        endpointSubscription =
                when (endpoint) {
                    Endpoints.EVIDENCE_LIST -> {
                        //查看证据
                        requestEvidenceList()
                    }
                    Endpoints.INVOICE_HISTORY_LIST -> {
                        //查看发票开具记录
                        requestInvoiceIssueHistoryList()
                    }
                    Endpoints.APPLY_INVOICE_LIST -> {
                        //查看可以申请的发票
                        requestApplyInvoiceList()
                    }
                    Endpoints.MESSAGES_LIST -> {
                        //获取消息列表
                        requestMessagesList()
                    }
                    // An unknown endpoint leaves endpointSubscription null.
                    Endpoints.RECYCLER_LIST -> requestPagedResult(restManager.recyclerSearch(params))
                    else -> {
                        //不是定义的接口
                        null
                    }
                }
    }


    /**
     * 查看可以申请的发票
     */
    private fun requestApplyInvoiceList(): Disposable {
        val singleObserver = restManager.getApplyInvoiceList(params)
        return requestPagedResult(singleObserver)
    }

    /**
     * 查看证据
     */
    private fun requestEvidenceList(): Disposable {
        val singleObserver = restManager.evidenceList(params)
        return requestPagedResult(singleObserver)
    }

    /**
     * 查看发票开具记录
     */
    private fun requestInvoiceIssueHistoryList(): Disposable {
        val singleObserver = restManager.getInvoiceIssueHistoryList(params)
        return requestPagedResult(singleObserver)
    }

    /**
     * 获取消息中心
     */
    private fun requestMessagesList(): Disposable {
        val singleObserver = restManager.getMessagesList(params)
        return requestPagedResult(singleObserver)
    }

    //分页请求
    private fun requestPagedResult(singleObservable: Observable<*>): Disposable {
        return singleObservable
                .map {
                    // Every RestManager call used here must emit a PagedResult, or this cast fails
                    // and the error handler runs.
                    it as PagedResult<DataItem>
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            updatePagination(result, result.getItems().size)
                            // Pagination is advanced before caching, so isFirstPage() sees the
                            // page just received. For example, after refresh(), page 1 arrives,
                            // currentPage becomes 1, and the items go to update; the next page 2
                            // then goes to append.
                            cacheItems(result.getItems())
                        },
                        { throwable ->
                            Log.w(TAG, "Threw error fetching paged results for $endpoint page $currentPage", throwable)
                            // Errors go straight to the subscriber; pagination and cache are left
                            // unchanged.
                            restSubscriber.onError(throwable)
                        }
                )
    }

    //分页更新
    private fun updatePagination(response: PagedResult<*>, responseItemsCount: Int) {
        // The page just fetched becomes current, and totalCount is taken from the response.
        currentPage = nextPage
        totalItems = response.totalCount

        // An empty page ends pagination, so loadNext() stops issuing requests.
        if (responseItemsCount == 0) {
            nextPage = END_OF_RESULTS

        } else if (isIndexedPagination) {
            // Indexed pages count up by one: after page 2 returns items, nextPage becomes 3.
            nextPage = (nextPage as Int? ?: 0) + 1
        }
    }

    //尝试加载缓存的数据项
    fun load() {
        if (jackie.containsList(listIdentifier) && !forceNewResponse) {//如果缓存有，cachedList为缓存
            val cachedList = jackie.getList<T>(listIdentifier)
            restSubscriber.onUpdate(adaptItemList(cachedList))
        } else { //进行网络请求
            refresh()
        }
    }

    //执行下一页的API请求，如果存在任何剩余内容，即从API响应中返回非空数组。
    fun loadNext() {
        if (nextPage != END_OF_RESULTS) {//获取页面处于可拉取状态
            // The page value is written into the shared params before makeRequest reads them.
            this.params.put(nextPageQueryParamName, nextPage ?: 1)
            makeRequest()
        }
    }

    //重新获取http数据，并取消任何未完成的API请求。
    fun refresh() {
        // Clearing currentPage makes the next response count as the first page, so it goes to
        // jackie.update rather than being appended.
        currentPage = null
        nextPage = if (isIndexedPagination) 1 else null
        this.params.put(nextPageQueryParamName, nextPage ?: 1)
        makeRequest()
    }

    //注册一个类型适配器，该适配器可以实现DataItem的一种类型，并在订阅者获取数据之前对其进行修改。
    //它可以将末尾的模型更改为其他模型，获取模型映射等。
    fun registerTypeAdapter(typeAdapter: RestItemTypeAdapter<DataItem, DataItem>) {
        this.typeAdapter = typeAdapter
    }

    fun subscribe() {
        // Responses reach the subscriber only through this observer, so this call comes before any
        // updates are expected.
        jackie.subscribe(mListObserver).to(listIdentifier)
    }

    //注销任何先前注册的类型适配器。
    fun unregisterTypeAdapter() {
        typeAdapter = null
    }

    //取消订阅list更改
    fun unsubscribe() {
        jackie.unsubscribe(mListObserver).from(listIdentifier)
        // Also cancels any request still in flight.
        RestManager.safeDispose(endpointSubscription)
    }
}
