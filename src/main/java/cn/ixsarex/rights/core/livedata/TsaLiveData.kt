package cn.ixsarex.rights.core.livedata

import androidx.lifecycle.MutableLiveData

/**
 * The LiveData type the view models expose; CachedLiveData builds on it.
 */
open class TsaLiveData<T> : MutableLiveData<T>()
