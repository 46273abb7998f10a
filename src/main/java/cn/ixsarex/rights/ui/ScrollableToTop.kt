package cn.ixsarex.rights.ui

/**
 * 回到顶端接口。
 */
interface ScrollableToTop {
    /**
     * Implementers move their content back to its start.
     */
    fun scrollToTop()
}
