package cn.ixsarex.rights.sdk.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import cn.ixsarex.activity.InvestMoneyActivity
import cn.ixsarex.activity.MyWebViewActivity
import cn.ixsarex.activity.OnceLoginActivity
import cn.ixsarex.activity.RealnameAuthenticationActivity
import cn.ixsarex.http.UrlConfig
import cn.ixsarex.rights.sdk.down.DownMonitor
import cn.ixsarex.rights.sdk.down.FileDownState
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.models.EvidenceType
import cn.ixsarex.rights.sdk.models.ResponseResult
import cn.ixsarex.utils.FileUtils
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import cn.ixsarex.view.ShowLoginStoragePop
import com.ixnoto.sdk.jackie.Jackie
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
     * 退出登录：clears the stored login, as BaseActivity.loginOutMethod does.
     */
    @JvmStatic
    fun loginOutMethod(context: Context) {
        SPUtils.put(context, "access_token", "")
        SPUtils.put(context, "isLogin", false)
        SPUtils.put(context, "ISTRUEACCOUNTREDEVENLOES", true)
        SPUtils.put(context, "FISRSTPHONETYPE", false)
        SPUtils.put(context, "FRISTEEVIDENCE", false)
    }

    /**
     * A frozen account: clears the stored login and opens the login screen, as BaseActivity.exitmethod does.
     */
    @JvmStatic
    fun exitMethod(context: Context) {
        context.startActivity(Intent(context, OnceLoginActivity::class.java))
        Tools.changestartintent(context, "home")
        loginOutMethod(context)
    }

    /**
     * 网络异常提示：shows the message and records it as a Zhuge event.
     */
    @JvmStatic
    fun zhuGeNetworkMethod(context: Context?, msg: String) {
        ToastUtil.ShowDialog(context, msg)
        ZhugeSDK.getInstance().track(context, msg)
    }

    /**
     * 分享文件：offers the file to the apps that take it (the system share sheet).
     */
    @JvmStatic
    fun showShareActivity(context: Context, filePath: String) {
        val file = File(filePath)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = Tools.getMIMEType(file)
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, file))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "分享"))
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

    /**
     * True when the app may read the evidence files (the media permissions from API 33, storage
     * before); otherwise says so, offers the app's settings, and returns false.
     */
    @JvmStatic
    fun showPermissions(activity: Activity): Boolean {
        val permissions = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            return true
        }
        openSettingsDialog(activity, "读取证据文件需要存储权限，请在设置中开启", Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS))
        return false
    }

    /** The phone-number pattern the app stored from the server ("PHONETYPE"), else 1 and ten digits. */
    @JvmStatic
    fun getPhoneExpression(context: Context): String {
        return SPUtils.get(context, "PHONETYPE", "^(1)\\d{10}$") as String
    }

    /**
     * 权限说明: why a permission is needed, with the way to this app's settings page, where it is switched on.
     */
    @JvmStatic
    fun showCheckDialog(activity: Activity, message: String) {
        openSettingsDialog(activity, message, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS))
    }

    /**
     * 操作说明: the instructions page (m/use-android.html) at the part of the given kind of evidence ("0" photo,
     * "1" video, "2" sound, "4" screen recording), under the given title; newTask when started from outside a screen.
     */
    @JvmStatic
    fun startOperationMethod(context: Context, type: String, title: String, newTask: Boolean) {
        val intent = Intent(context, MyWebViewActivity::class.java)
        intent.putExtra("name", title)
        intent.putExtra("url", UrlConfig.baseROOT + "/m/use-android.html?type=" + type)
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }


    /**
     * Explains the all-files access (authority_6) once: either button stores ALLFILEQUANXIAN, the
     * right one opens the system screen that grants it to this app.
     */
    @JvmStatic
    fun showStoragePermissions(activity: Activity) {
        val text = activity.resources.getString(R.string.authority_6)
        val pop = ShowLoginStoragePop(activity, text)
        pop.LoginStorageShow()
        pop.setOnClickListener(object : ShowLoginStoragePop.OnButtonClickListener {
            override fun OnLeftCilck() {
                SPUtils.put(activity, "ALLFILEQUANXIAN", true)
            }

            override fun OnRightCilck() {
                SPUtils.put(activity, "ALLFILEQUANXIAN", true)
                activity.startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.packageName)))
            }
        })
    }

    /**
     * Shown once the all-files explanation has been seen and the access is still off.
     */
    @JvmStatic
    fun showNoAllPermissions(activity: Activity) {
        openSettingsDialog(activity, "未开启所有文件访问权限，无法读取证据文件，请在设置中开启",
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION))
    }

    /**
     * The account owes timestamps: what (e.g. "验证") waits until it is paid; recharging opens the
     * recharge screen.
     */
    @JvmStatic
    fun overdraftDialog(activity: Activity, what: String) {
        AlertDialog.Builder(activity)
                .setTitle(R.string.hint)
                .setMessage("您的账户已欠费，请充值后再" + what)
                .setPositiveButton("去充值") { _, _ -> activity.startActivity(Intent(activity, InvestMoneyActivity::class.java)) }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    /** 使用说明: the instructions page at the part of the given kind ("5", "8": downloading the evidence and its certificate). */
    @JvmStatic
    fun downloadGuidance(activity: Activity, type: String) {
        startOperationMethod(activity, type, "使用说明", false)
    }

    /** Sharing needs real-name verification: under review says so, else the verification screen opens. */
    @JvmStatic
    fun shareAuthentication(context: Context, state: String) {
        if (state == "AUDIT") {
            ToastUtil.makeShortText(context, context.getString(R.string.audit))
        } else {
            context.startActivity(Intent(context, RealnameAuthenticationActivity::class.java))
        }
    }

    /** True while the evidence of that name is being downloaded (its local file is not whole yet). */
    @JvmStatic
    fun checkFile(name: String): Boolean =
            Jackie.chan().getList<FileDownState>(DownMonitor.DOWN_MONITOR_JACKIE_OBSERVER_ID).any { it.evidenceItem?.name == name }

    /** The original is neither on this phone nor in the cloud. */
    @JvmStatic
    fun showDialogNoFile(context: Context, title: String, description: String, confirm: String, cancel: String) {
        NoFileAlertDialogFragment.newInstance(NoFileAlertDialogFragment.makeArgs(title, description, confirm, cancel))
                .show((context as FragmentActivity).supportFragmentManager, NoFileAlertDialogFragment::class.java.simpleName)
    }

    /** Opens the evidence's original on this phone in the phone's viewer. */
    @JvmStatic
    fun showJumpActivity(context: Context, item: EvidenceItem) {
        item.evidenceFile?.let { openEvidenceFile(context, it) }
    }

    private fun openSettingsDialog(activity: Activity, message: String, settings: Intent) {
        settings.data = Uri.parse("package:" + activity.packageName)
        AlertDialog.Builder(activity)
                .setTitle(R.string.hint)
                .setMessage(message)
                .setPositiveButton("去设置") { _, _ -> activity.startActivity(settings) }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }
}
