/*
 * Queues an evidence item for download by starting DownService. If the monitor's stored list
 * already holds a state for the same item id, it only shows the message and returns.
 */
package cn.ixsarex.rights.viewer.down

import android.app.Activity
import android.content.Intent
import cn.ixsarex.rights.sdk.down.DownMonitor
import cn.ixsarex.rights.sdk.down.DownService
import cn.ixsarex.rights.sdk.down.FileDownState
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.utils.ToastUtil
import com.ixnoto.sdk.jackie.Jackie

object DownUtil {
    @JvmStatic
     /*
下载文件
*/
    fun startDown(activity: Activity?, evidenceItem: EvidenceItem) {
        val list: List<FileDownState> = Jackie.chan().getList(DownMonitor.DOWN_MONITOR_JACKIE_OBSERVER_ID)
        for (fileDownState in list) {
            if (fileDownState.evidenceItem?.id == evidenceItem.id) {
                ToastUtil.ShowDialog(activity, "已加入下载列表")
                return
            }
        }
        val intent = Intent(activity, DownService::class.java)
        intent.putExtra(DownService.EXTRA_EVIDENCE_ITEM, evidenceItem)
        // No delete or start flag extras are added, which matches the restart form of
        // downEvidence.
        intent.putExtra(DownService.EXTRA_EVIDENCE_BID, evidenceItem.bid)
        activity?.startService(intent)
        ToastUtil.ShowDialog(activity, "已加入下载列表")
    }

}
