/*
 * Carries a banner's image URL, link and target; its DataItem getId returns null.
 */
package cn.ixsarex.rights.sdk.models

import com.ixnoto.sdk.jackie.DataItem

data class BannerImage(
  var imgUrl: String? = "",
  var link: String? = "",
  var target: String? = ""
) : DataItem {
  override fun getId(): Void? {
    return null
  }

}
