/*
 * Chooses which evidence item to keep when a cached and an incoming copy meet, preferring the
 * incoming one except in the cases below.
 */
package cn.ixsarex.rights.sdk.jackieadapter

import cn.ixsarex.rights.sdk.models.EvidenceItem
import com.ixnoto.sdk.jackie.ItemUpdateInterceptor

class EvidenceJackieAdapter : ItemUpdateInterceptor<EvidenceItem> {
    override fun adapt(cachedEvidence: EvidenceItem?, newEvidence: EvidenceItem?): EvidenceItem? {
        if (newEvidence == null && cachedEvidence != null) return cachedEvidence
        if (cachedEvidence == null) return newEvidence
        // An incoming 0 over a cached 2 takes the cached 2, unless the incoming item is marked
        // cancelled.
        if (newEvidence != null && newEvidence.uploadOss == 0 && cachedEvidence.uploadOss == 2) {
            if (newEvidence.cancelUpload) return newEvidence
            newEvidence.uploadOss = cachedEvidence.uploadOss
        }
        return newEvidence
    }
}
