package cn.ixsarex.rights.sdk.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import cn.ixsarex.activity.OnceLoginActivity
import cn.ixsarex.rights.sdk.models.EvidenceType
import cn.ixsarex.rights.sdk.models.ResponseResult
import cn.ixsarex.utils.FileUtils
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import com.taldavo.tsa.App
import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK
import io.reactivex.Observable
import java.io.File

object TsaUtils {

    const val PDF_SUFFIX = ".pdf"
    const val RADIO_SUFFIX = ".wav"
    const val RADIO2_SUFFIX = ".m4a"
    const val PICTURE_SUFFIX = ".jpg"
    const val VIDEO_SUFFIX = ".mp4"
    const val TSA_SUFFIX = ".tsa"

    const val PICTURE_FOLDER_NAME = "picture"
    const val VIDEO_FOLDER_NAME = "video"
    const val RADIO_FOLDER_NAME = "radio"
    const val WEB_FOLDER_NAME = "web"
    const val SCREEN_FOLDER_NAME = "screen"
    const val CODE_FREEZE = "freeze001"
    const val CODE_SUCCESS = "0001"
    const val CODE_TOKENOVERTIME: String = "401"



    /**
     * Turns any non-zero result code into an error, so downstream operators only see results whose
     * code is 0.
     */
    @JvmStatic
    fun <T : Any> checkErrors(result: ResponseResult<T>): Observable<ResponseResult<T>> {
        return if (result.code != 0) {
            Observable.error(Throwable("code = ${result.code}"))
        } else {
            Observable.just(result)
        }
    }

    @JvmStatic
    fun getEvidenceType(evidenceType: EvidenceType): String {
        var type = ""
        when (evidenceType) {
            EvidenceType.PHOTO -> type = "photo"
            EvidenceType.VIDEO -> type = "video"
            EvidenceType.RADIO -> type = "radio"
            EvidenceType.WEB -> type = "web"
            EvidenceType.SCREEN -> type = "screen"
            else -> {}
        }
        return type
    }

    /**
     * Converts size bytes per timeInterval milliseconds into a per-second figure divided by 8,
     * using integer division: 8000 over 1000 ms gives 8000 * 1000 / 8 / 1000 = 1000.
     */
    @JvmStatic
    fun getSpeed(timeInterval: Long, size: Long): String {
        //size 表示在 timeInterval(ms)时间内 上传的数据量
        val speed = size * 1000 / 8 / timeInterval
        val string = App.context.resources.getString(R.string.upload_speed_string)
        return String.format(string, FileUtils.getFileSize(speed))
    }

    //获取TSA文件夹名
    @JvmStatic
    fun getTsaFolderName(): String {
        // Each stored randNo gets its own folder under tsa on external storage.
        val user = "TSA" + SPUtils.get(App.context, "randNo", "")
        return Environment.getExternalStorageDirectory().path + File.separator + "tsa" + File.separator + user
    }

    //获取Uri路径
    @JvmStatic
    fun getUri(context: Context, file: File): Uri {
        val uri: Uri
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, "com.taldavo.tsa.fileprovider", file)
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    //判断是否登录
    @JvmStatic
    fun isLogin(context: Context): Boolean {
        val isLogin = SPUtils.get(context, "isLogin", false) as Boolean
        // A false result also opens the login screen, so callers only need to act when this
        // returns true.
        if (!isLogin) {
            context.startActivity(Intent(context, OnceLoginActivity::class.java))
        }
        return isLogin
    }

    /**
     * 网络异常提示：shows the message and records it as a Zhuge event.
     */
    @JvmStatic
    fun zhuGeNetworkMethod(context: Context?, msg: String) {
        ToastUtil.ShowDialog(context, msg)
        ZhugeSDK.getInstance().track(context, msg)
    }

    //打开证据文件
    @JvmStatic
    fun openEvidenceFile(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The viewer needs this grant to read the FileProvider content Uri.
        if (Build.VERSION.SDK_INT >= 24) {
            //记得加权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.setDataAndType(getUri(context, file), Tools.getMIMEType(file))
        context.startActivity(intent)
    }



}
