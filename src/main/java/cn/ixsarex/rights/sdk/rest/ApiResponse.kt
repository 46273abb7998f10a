/*
 * Pairs a request's phase with its data or error object for the UI; both constructors are private,
 * so instances come only from the companion factories. status and data are var, so holders can
 * change them after creation.
 */
package cn.ixsarex.rights.sdk.rest

/**
 * 对应接口 内的状态
 * */
class ApiResponse<T> private constructor // loading and error
    (// 状态信息
    var status: ApiResponse.Status, var data: T?, val errorData: Any?) {

    // Leaves errorData null; success, loading and append build through this constructor.
    private constructor(status: ApiResponse.Status, data: T) : this(status, data, null)

    // 状态 借助枚举
    enum class Status {
        SUCCESS,
        SUCCESS_CACHE,
        LOADING_NEXT_PAGE,
        LOADING_INITIAL_PAGE,
        ERROR,
        APPEND,
        APPEND_ERROR
    }

    // 换状态
    val isSuccessState: Boolean
        get() = status === Status.SUCCESS

    // Enum constants are singletons, so the === identity checks match equality.
    val isErrorState: Boolean
        get() = status === Status.ERROR

    val isAppendState: Boolean
        get() = status === Status.APPEND

    val isAppendErrorState: Boolean
        get() = status === Status.APPEND_ERROR


    // 请求状态
    val isRequestInProgress: Boolean
        get() = status === Status.LOADING_NEXT_PAGE || status === Status.LOADING_INITIAL_PAGE


    companion object {

        fun <T> success(data: T): ApiResponse<T> {
            return ApiResponse(ApiResponse.Status.SUCCESS, data)
        }

        fun <T> loadingInitialPage(): ApiResponse<T> {
            return ApiResponse(ApiResponse.Status.LOADING_INITIAL_PAGE, null, null)
        }

        /**
         * Reuses LOADING_INITIAL_PAGE but keeps data, so isRequestInProgress is true while data
         * stays non-null.
         */
        fun <T> loading(data: T): ApiResponse<T> {
            return ApiResponse(ApiResponse.Status.LOADING_INITIAL_PAGE, data)
        }

        fun <T> append(data: T): ApiResponse<T> {
            return ApiResponse(ApiResponse.Status.APPEND, data)
        }

        fun <T> appendError(errorData: Any): ApiResponse<T> {
            return ApiResponse(ApiResponse.Status.APPEND_ERROR, null, errorData)
        }

        /**
         * Error states always null out data; the cause, which may itself be null here, sits in
         * errorData.
         */
        fun <T> error(errorData: Any?): ApiResponse<T> {
            return ApiResponse(ApiResponse.Status.ERROR, null, errorData)
        }

        fun <T> loadingNextPage(): ApiResponse<T> {
            return ApiResponse(ApiResponse.Status.LOADING_NEXT_PAGE, null, null)
        }

    }
}
