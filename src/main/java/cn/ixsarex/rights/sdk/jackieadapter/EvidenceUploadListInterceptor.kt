/*
 * Both list hooks for evidence items return the incoming list as given and ignore the cached list.
 */
package cn.ixsarex.rights.sdk.jackieadapter

import cn.ixsarex.rights.sdk.models.EvidenceItem
import com.ixnoto.sdk.jackie.ListUpdateInterceptor

class EvidenceUploadListInterceptor : ListUpdateInterceptor<EvidenceItem> {
    override fun adaptAppend(
        cachedList: List<EvidenceItem>,
        list: List<EvidenceItem>
    ): List<EvidenceItem> {
        return list

    }

    /**
     * Updates, like appends, drop nothing from the incoming list.
     */
    override fun adaptUpdate(
        cachedList: List<EvidenceItem>,
        list: List<EvidenceItem>
    ): List<EvidenceItem> {
        return list
    }
}
