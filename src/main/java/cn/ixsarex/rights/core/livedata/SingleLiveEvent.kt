/*
 * LiveData that delivers each set value at most once. setValue raises mPending and the wrapped
 * observer consumes it, so a value is not replayed when an observer becomes active again.
 */
package cn.ixsarex.rights.core.livedata

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val mPending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        // Each registration gets its own wrapper, and all wrappers share mPending. With several
        // observers, only the first wrapper to run receives a given value.
        if (hasActiveObservers()) {
          Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Only forward a change to the observer once per set value
        super.observe(owner, Observer { t ->
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(value: T?) {
        mPending.set(true)
        super.setValue(value)
    }

    /**
     * Emits a null value.
     */
    @MainThread
    fun call() {
        value = null
    }

    companion object {

        private const val TAG = "SingleLiveEvent"
    }
}
