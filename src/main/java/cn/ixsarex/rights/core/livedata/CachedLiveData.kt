/*
 * LiveData of an ApiResponse list that can be filled from the Jackie cache when it gains an
 * observer. One constructor takes a list identifier, and the other takes a callback that runs
 * instead before each observe.
 */
package cn.ixsarex.rights.core.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import cn.ixsarex.rights.sdk.rest.ApiResponse
import com.ixnoto.sdk.jackie.DataItem
import com.ixnoto.sdk.jackie.Jackie

class CachedLiveData<T : DataItem> : TsaLiveData<ApiResponse<List<T>>> {

    private lateinit var jackieListIdentifier: String
    private var beforeObserveCallback: (() -> Unit)? = null

    constructor(jackieListIdentifier: String) {
        this.jackieListIdentifier = jackieListIdentifier
    }

    constructor(beforeObserveCallback: () -> Unit) {
        this.beforeObserveCallback = beforeObserveCallback
    }

    /**
     * Leaves the value untouched when containsList reports no list for the identifier.
     */
    private fun setEntireListForInitialLoad() {
        if (Jackie.chan().containsList(jackieListIdentifier)) {
            value = ApiResponse.success(Jackie.chan().getList(jackieListIdentifier))
        }
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in ApiResponse<List<T>>>) {
        // When the callback is present, this path must be taken. The callback constructor leaves
        // jackieListIdentifier unset, so reading it would throw.
        if (beforeObserveCallback != null) {
            beforeObserveCallback?.invoke()
        } else {
            setEntireListForInitialLoad()
        }

        super.observe(owner, observer)
    }

}
