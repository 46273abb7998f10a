/*
 * Exposes a list of BannerImage entries as a PagedResult through getItems.
 */
package cn.ixsarex.rights.sdk.models

class BannerImageResult(val data: List<BannerImage> = ArrayList()) : PagedResult<BannerImage>() {

    override fun getItems(): List<BannerImage> {
        return data
    }
}
