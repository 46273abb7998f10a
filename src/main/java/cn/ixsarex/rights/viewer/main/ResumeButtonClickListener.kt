/*
 * Button listener whose left-click handler deliberately does nothing.
 */
package cn.ixsarex.rights.viewer.main

import cn.ixsarex.http.GetFileTsaUtils

class ResumeButtonClickListener : GetFileTsaUtils.OnButtonClickListener {
    override fun OnLeftClick() {
    }
}
