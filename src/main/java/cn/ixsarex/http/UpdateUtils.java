/*
 * Checks for and installs an app update. `checkVsion` parses a JSON update description into static
 * fields, compares its version with the installed one, and posts to `updateHandler`, which shows
 * the update dialog. Choosing to update calls `startDownload`. That streams the APK on a
 * background thread, updating a progress dialog, then launches the system installer. Any failure
 * is sent back through the handler to show a message and notify listeners over EventBus. All state
 * is static and shared, so the last `checkVsion` call decides which context and link are used.
 */
package cn.ixsarex.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class UpdateUtils {
    /**
     * Message code that asks the handler to show the update dialog.
     */
    private static final int UPDATA_CLIENT = 0x289;// 有新版本

    /**
     * Message code for a failed download or install launch; the handler reports it to the user.
     */
    private static final int DOWN_ERROR = 1029213; // 下载新版本出错
    public static final int GET_UNDATAINFO_ERROR = 0x1453; // 获取最新版本出错

    /**
     * Filled by `checkVsion` and read later by the dialog and the download thread, so `checkVsion`
     * must run first.
     */
    static String updateTitle;
    static String forceUpdate;
    static String latestVersion;
    static String updateContent;
    static String downloadLink;
    private static AlertDialog UpdataDialog;
    /**
     * Context from the most recent `checkVsion` call. It is used for dialogs, preferences and
     * starting the installer.
     */
    static Context context;

    static ProgressDialog downloadDialog;

    /**
     * Shows a non-cancelable progress dialog and downloads on a new thread so the network read
     * stays off the calling thread.
     */
    protected static void startDownload() {
        downloadDialog = new ProgressDialog(context);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//长条的
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setMessage("正在下载更新");
        downloadDialog.show();

        new Thread() {
            public void run() {
                try {
                    File file = getFileFromServer(downloadLink, downloadDialog);
                    // Waits 1.5 seconds after the download finishes before launching the
                    // installer.
                    sleep(1500);
                    installApk(file);
                    // The preference is cleared only after the installer intent was started
                    // without throwing.
                    SPUtils.put(context, "ISUPDTAEVERSIONDAILOG", false);
                    downloadDialog.dismiss();
                } catch (Exception e) {
                    // UI work for the failure is handed to `updateHandler` and not done on this
                    // background thread.
                    Message message = new Message();
                    message.what = DOWN_ERROR;
                    updateHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Opens the downloaded file with the package installer. NEW_TASK is set because the stored
     * context need not be an Activity.
     */
    protected static void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(context, "com.taldavo.tsa.fileprovider", file);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(file);
        }
        intent.setDataAndType(imageUri, "application/vnd.android.package-archive");

        context.startActivity(intent);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initialises this class, and
     * messages are handled there.
     */
    static Handler updateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_CLIENT:
                    showUpdataDialog();
                    break;
                case GET_UNDATAINFO_ERROR:
                    // Received and deliberately ignored here.
                    break;
                case DOWN_ERROR:
                    // 下载apk失败
                    ToastUtil.makeLongText(context, "下载新版本失败");
                    downloadDialog.dismiss();
                    // Posts the "checkvesion" event so subscribers can react to the failed update.
                    EventBus.getDefault().post(new LoginSuccessdEvent("checkvesion"));
                    break;
            }
        }
    };


    /**
     * Throws if `userInfor` is not valid JSON. If "version" is absent, `Integer.decode(null)`
     * throws a NullPointerException.
     */
    public static void checkVsion(Context mContext, String userInfor) {
        context = mContext;
        JSONObject o = JSON.parseObject(userInfor);
        latestVersion = o.getString("version");
        forceUpdate = o.getString("isUpdate");
        updateContent = o.getString("content");
        downloadLink = o.getString("link");
        updateTitle = o.getString("title");

        // `Integer.decode` also accepts "0x" hex and leading-zero octal. For example, remote "12"
        // against installed "11" gives 12 > 11, so the dialog is requested; "010" would decode as
        // 8. Equal or lower versions post nothing.
        if (Integer.decode(latestVersion) > Integer.decode(Tools.getVersionCode(context))) {
            Message message = new Message();
            message.what = UPDATA_CLIENT;
            updateHandler.sendMessage(message);
        }
    }

    /**
     * Returns null without connecting when external storage is not mounted. Otherwise it returns
     * the written file or throws on any I/O error.
     */
    public static File getFileFromServer(String path, ProgressDialog downloadDialog) throws Exception {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // Each timeout is 5000 ms, so a stalled connect or read fails after 5 s. The
                // content length is -1 when the server does not send one, and that value is then
                // used as the progress maximum.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // 获取到文件的大小
                downloadDialog.setMax(conn.getContentLength());

                is = conn.getInputStream();
                Date date = new Date();// 获取当前时间 为产生的APK自定义名字

                // The name is the current time in milliseconds plus ".apk", so each download
                // writes a new file in the Download folder.
                File file = new File(Environment.getExternalStorageDirectory() + "/Download/", date.getTime() + ".apk");
                fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                // Copies in 1024-byte chunks, refreshing the byte-count label and progress bar
                // after each chunk.
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    downloadDialog.setProgressNumberFormat(FileUtils.FormetFileSize(total) + "/" + FileUtils.FormetFileSize(conn.getContentLength()));
                    downloadDialog.setProgress(total);
                }
                return file;
            } finally {
                // Each stream is closed separately so a failure closing one still lets the other
                // close and the connection disconnect.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
                conn.disconnect();
            }
        } else {
            return null;
        }
    }

    /**
     * 显示版本更新通知对话框
     */
    public static void showUpdataDialog() {
        // Splits on the full-width "；" and re-joins with "；" plus a line break after every part
        // but the last. For example, "a；b；c" becomes "a；\nb；\nc". Literal backslash-n sequences in
        // the text are then turned into real line breaks.
        String[] strs = updateContent.split("；");
        StringBuffer content = new StringBuffer();
        for (int i = 0; i < strs.length; i++) {
            content.append(i != strs.length - 1 ? strs[i] + "；\n" : strs[i]);
        }
        // While a dialog is already open, further update messages do nothing. Both buttons reset
        // this field to null.
        if (UpdataDialog == null) {
            UpdataDialog = new AlertDialog.Builder(context).create();
            // `show()` comes first so the dialog's window exists before its content view is
            // replaced with the custom layout.
            UpdataDialog.show();
            UpdataDialog.getWindow().setContentView(R.layout.dialog_updateversion);
            UpdataDialog.setCancelable(false);
            ((TextView) UpdataDialog.getWindow().findViewById(R.id.title_version)).setText(updateTitle);
            TextView contentView = (TextView) UpdataDialog.getWindow().findViewById(R.id.content);
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            contentView.setText(content.toString().replace("\\n","\n"));
            // With a forced update the cancel button is hidden, leaving only the confirm button.
            if (forceUpdate.equals("true")) {
                UpdataDialog.getWindow().findViewById(R.id.dialog_cancel)
                        .setVisibility(View.GONE);
            } else {
                UpdataDialog.getWindow().findViewById(R.id.dialog_cancel)
                        .setVisibility(View.VISIBLE);
                UpdataDialog.getWindow().findViewById(R.id.dialog_cancel)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The listener is attached only when `forceUpdate` was not "true"
                                // at build time, so this branch runs only if a later `checkVsion`
                                // changed it.
                                if (forceUpdate.equals("true")) {//强制更新
                                    MyApplication.getInstance().exit();
                                    UpdataDialog.cancel();
                                } else {
                                    UpdataDialog.cancel();
                                    // Stores that the user declined this update.
                                    SPUtils.put(context, "version", true);
                                }
                                UpdataDialog = null;
                            }
                        });
            }

            UpdataDialog.getWindow().findViewById(R.id.dialog_confirm)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The download is started before the dialog is closed; its progress
                            // dialog is shown from within `startDownload`.
                            startDownload();
                            UpdataDialog.cancel();
                            UpdataDialog = null;
                        }
                    });

        }
    }
}
