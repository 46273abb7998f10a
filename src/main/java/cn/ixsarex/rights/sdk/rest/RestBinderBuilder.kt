/*
 * Collects RestBinder's constructor arguments through chained setters that each return the
 * builder. endpoint, nextPageQueryParamName and restSubscriber are lateinit, so build() throws
 * UninitializedPropertyAccessException unless all three were set. params and listIdentifier may
 * stay null, and RestBinder then derives the identifier itself.
 */
package cn.ixsarex.rights.sdk.rest

import com.ixnoto.sdk.jackie.DataItem

class RestBinderBuilder<T : DataItem> {

    private lateinit var endpoint: String
    /**
     * Defaults to indexed pagination, which starts at page 1.
     */
    private var isIndexedPagination: Boolean = true
    private var listIdentifier: String? = null
    private lateinit var nextPageQueryParamName: String
    private var params: RestQueryMap? = null
    private lateinit var restSubscriber: RestSubscriber<T>

    fun build(): RestBinder<T> {
        return RestBinder(restSubscriber, endpoint, isIndexedPagination, nextPageQueryParamName, params, listIdentifier)
    }

    fun endpoint(endpoint: String): RestBinderBuilder<T> {
        this.endpoint = endpoint
        return this
    }

    fun isIndexedPagination(isIndexedPagination: Boolean): RestBinderBuilder<T> {
        this.isIndexedPagination = isIndexedPagination
        return this
    }

    fun listIdentifier(listIdentifier: String): RestBinderBuilder<T> {
        this.listIdentifier = listIdentifier
        return this
    }

    fun nextPageQueryParamName(nextPageQueryParamName: String): RestBinderBuilder<T> {
        this.nextPageQueryParamName = nextPageQueryParamName
        return this
    }

    fun params(params: RestQueryMap): RestBinderBuilder<T> {
        this.params = params
        return this
    }

    fun restSubscriber(restSubscriber: RestSubscriber<T>): RestBinderBuilder<T> {
        this.restSubscriber = restSubscriber
        return this
    }
}
