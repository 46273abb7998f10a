/*
 * Moves saved evidence files from an older folder layout into per-user folders and then into
 * "TSA"-plus-randNo folders. Both transfer methods show a blocking progress dialog, run all file
 * work on the calling thread, and dismiss the dialog at the end. They share the static `list`:
 * each caller clears it just before calling `getFile`, which fills it recursively with every
 * regular file under a folder. Each file is then moved with `File.renameTo` into a flat
 * destination folder. The emptied source folder is deleted afterwards.
 */
package cn.ixsarex.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static cn.ixsarex.utils.Conts.TSA_PERSONAL_PICTURE_Suffix;
import static cn.ixsarex.utils.Conts.TSA_PERSONAL_RADIO_Suffix;
import static cn.ixsarex.utils.Conts.TSA_PERSONAL_VIDEO_Suffix;
import static cn.ixsarex.utils.Conts.TSA_ROOT_New_personal_PATH;
import static cn.ixsarex.utils.Conts.TSA_ROOT_PATH;
import static cn.ixsarex.utils.Conts.TSA_ROOT_picture_PATH;
import static cn.ixsarex.utils.Conts.TSA_ROOT_radio_PATH;
import static cn.ixsarex.utils.Conts.TSA_ROOT_video_PATH;

public class TransferTsaUtils {
    /**
     * Shared accumulator that `getFile` appends to. Callers must replace it with a new list before
     * each scan, or files found by an earlier scan stay in it and are moved again.
     */
    static List<File> list;
    /**
     * The one progress dialog used by `showWaitDialog` and `dismissWaitDialog`. Each show
     * overwrites this field, so only the most recently shown dialog can be dismissed.
     */
    static ProgressDialog waitDialog;
    /**
     * Parent of TSA_ROOT_PATH, taken as everything before its last "/". For example, "a/b/c" gives
     * "a/b". If the path has no "/", `lastIndexOf` returns -1 and `substring` throws when the
     * class is initialised.
     */
    static String tsaRootDir = TSA_ROOT_PATH.substring(0, TSA_ROOT_PATH.lastIndexOf("/"));

    /**
     * Moves the video, picture and audio folders under the old root into three folders named from
     * the stored user name plus a type suffix. A success dialog appears only if the old root had
     * entries and every rename succeeded.
     */
    public static void TransferTsaFiles(Context mContent) {
        showWaitDialog(mContent, "数据转移中请耐心等待");
        // If no user name is stored, the empty default makes each target folder's name just its
        // suffix, directly under the new root.
        String USER_NAME = (String) SPUtils.get(mContent, "USER_NAME", "");

        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");

        list = new ArrayList<>();
        // Starts true and is AND-ed with every rename result. It becomes false if any single move
        // fails, or if the old root is missing or empty.
        boolean moved = true;
        //目录、文件
        File base = new File(tsaRootDir);//tsa目录
        File videoFolder = new File(TSA_ROOT_video_PATH);//tsa录像目录
        File pictureFolder = new File(TSA_ROOT_picture_PATH);//tsa图片目录
        File radioFolder = new File(TSA_ROOT_radio_PATH);//tsa音频目录


        File TSANewBase = new File(TSA_ROOT_New_personal_PATH);//新的tsa目录
        // `isDirectory` is checked before `list()` so that `list()` does not return null here. An
        // existing but empty old root is handled like a missing one.
        if (base.exists() && base.isDirectory() && base.list().length > 0) {//原文件夹存在
            //判断新的目录是否存在,没有则创建
            if (!TSANewBase.exists()) {
                // `mkdirs` also creates any missing parent directories of the new root.
                TSANewBase.mkdirs();
            }
            //录像 New 目录
            File video = new File(TSA_ROOT_New_personal_PATH + File.separator + USER_NAME + TSA_PERSONAL_VIDEO_Suffix);
            //图片 New文件夹
            File picture = new File(TSA_ROOT_New_personal_PATH + File.separator + USER_NAME + TSA_PERSONAL_PICTURE_Suffix);
            //音频 New 目录
            File audio = new File(TSA_ROOT_New_personal_PATH + File.separator + USER_NAME + TSA_PERSONAL_RADIO_Suffix);


            // All three destination folders are created up front because `renameTo` does not
            // create the target's parent directory.
            if (!picture.exists()) {
                picture.mkdirs();
            }
            if (!video.exists()) {
                video.mkdirs();
            }
            if (!audio.exists()) {
                audio.mkdirs();
            }

            //录像文件夹存在
            if (videoFolder.exists() && videoFolder.isDirectory()) {
                //判断文件夹是否有文件
                if (videoFolder.list().length > 0) {//有文件
                    //把录像文件夹中的文件转移到新的录像目录中
                    TransferTsaUtils.list = new ArrayList<>();
                    // This local shadows the static field but refers to the same object, because
                    // `getFile` returns the static list it filled.
                    List<File> list = getFile(videoFolder);//录像中的所有的文件
                    for (int i = 0; i < list.size(); i++) {
                        File file = list.get(i);//录像文件
                        // Nested subfolders are flattened: every file lands directly in the
                        // destination folder under its own name. `renameTo` returns false rather
                        // than throwing when the move cannot be done.
                        boolean ok = file.renameTo(new File(TSA_ROOT_New_personal_PATH + File.separator + USER_NAME + TSA_PERSONAL_VIDEO_Suffix + File.separator + file.getName()));
                        moved &= ok;
                        // The success or failure text is passed as the log tag and the file name
                        // as the message.
                        Log.d(ok ? "修改成功!" : "修改失败!", file.getName());
                    }
                } else {
                    Log.d("打印", "录像文件夹不存在");
                }
                // `File.delete` removes a directory only if it is empty. If any rename failed, or
                // nested subfolders remain, the old folder is kept.
                videoFolder.delete();//删除文件夹
            } else {//录像文件夹不存在
                Log.d("打印", "录像文件夹不存在");
            }
            //图片文件夹存在
            if (pictureFolder.exists() && pictureFolder.isDirectory()) {
                //判断文件夹是否有文件
                if (pictureFolder.list().length > 0) {//有文件
                    //把图片文件夹中的文件转移到新的图片目录中
                    TransferTsaUtils.list = new ArrayList<>();
                    List<File> list = getFile(pictureFolder);//图片中的所有的文件
                    for (int i = 0; i < list.size(); i++) {
                        File file = list.get(i);//图片文件
                        boolean ok = file.renameTo(new File(TSA_ROOT_New_personal_PATH + File.separator + USER_NAME + TSA_PERSONAL_PICTURE_Suffix + File.separator + file.getName()));
                        moved &= ok;
                        Log.d(ok ? "修改成功!" : "修改失败!", file.getName());
                    }
                } else {
                    Log.d("打印", "图片文件夹不存在");
                }
                pictureFolder.delete();//删除文件夹
            } else {//图片文件夹不存在
                Log.d("打印", "图片文件夹不存在");
            }
            //音频文件夹存在
            if (radioFolder.exists() && radioFolder.isDirectory()) {

                //判断文件夹是否有文件
                if (radioFolder.list().length > 0) {//有文件
                    //把音频文件夹中的文件转移到新的音频目录中
                    TransferTsaUtils.list = new ArrayList<>();
                    List<File> list = getFile(radioFolder);//音频中的所有的文件
                    for (int i = 0; i < list.size(); i++) {
                        File file = list.get(i);//音频文件
                        boolean ok = file.renameTo(new File(TSA_ROOT_New_personal_PATH + File.separator + USER_NAME + TSA_PERSONAL_RADIO_Suffix + File.separator + file.getName()));
                        moved &= ok;
                        Log.d(ok ? "修改成功音频!" : "修改失败!", file.getName());
                    }
                } else {
                    Log.d("打印", "音频文件夹不存在");
                }
                radioFolder.delete();//删除文件夹
            } else {//音频文件夹不存在
                Log.d("打印", "音频文件夹不存在");
            }

        } else {//原文件夹不存在
            Log.d("打印", "tsa文件夹不存在");
            // Forces the final success dialog off when there was nothing to migrate.
            moved = false;
        }
        dismissWaitDialog();
        // Example: the old root has entries but none of the three typed folders exist. No rename
        // runs, `moved` stays true, and the success dialog is still shown.
        if (moved) {
            ToastUtil.ShowDialog(mContent, "您的证据成功归档，请到“我的证据”中查看”");
        }
    }

    /**
     * Second migration step: moves the per-user folder into a folder named "TSA" plus the stored
     * randNo. The media scanner is notified of both old and new paths. Always clears the
     * ISCHANGETRANSER preference at the end.
     */
    public static void TransferTsaNewFiles(Context mContent) {
        showWaitDialog(mContent, "数据转移中请耐心等待");
        String randNo = (String) SPUtils.get(mContent, "randNo", "");
        // Both values default to empty. An empty randNo makes the target folder just "TSA".
        String USERNAME = (String) SPUtils.get(mContent, "USERNEWNAME", "");
        list = new ArrayList<>();
        File base = new File(TSA_ROOT_New_personal_PATH + File.separator + USERNAME);

        File TSANewBase = new File(TSA_ROOT_New_personal_PATH + File.separator + "TSA" + randNo);//利用randNo新命名的TSA文件夹
        // If the per-user folder is absent, nothing is moved and no message is shown. Only the
        // dialog dismissal and the preference reset below run.
        if (base.exists()) {//原文件夹存在
            if (!TSANewBase.exists()) { //判断新的TSA文件夹是否存在
                //旧文件夹改名成新的TSA文件夹
                if (!base.renameTo(TSANewBase)) {//修改目录
                    Log.e("数据", "修改失败");
                    ToastUtil.ShowDialog(mContent, "修改失败");
                } else {
                    // Both the new path and the old path are scanned, so the media index adds the
                    // renamed content and drops entries under the name that no longer exists.
                    Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + "TSA" + randNo);//新文件夹，广播扫描

                    Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + USERNAME);//旧文件夹改名导致删除，广播扫描删除
                    Log.e("数据", "修改成功");
                    ToastUtil.ShowDialog(mContent, "您的证据成功归档，请到“我的证据”中查看”");
                }

            } else {//新的TSA文件夹存在
                //把旧文件夹中的东西移动到新的TSA文件夹中，删除旧文件夹

                //录像 Old 目录
                File video = new File(TSA_ROOT_New_personal_PATH + File.separator + USERNAME + TSA_PERSONAL_VIDEO_Suffix);
                //图片 Old文件夹
                File picture = new File(TSA_ROOT_New_personal_PATH + File.separator + USERNAME + TSA_PERSONAL_PICTURE_Suffix);
                //音频 Old 目录
                File audio = new File(TSA_ROOT_New_personal_PATH + File.separator + USERNAME + TSA_PERSONAL_RADIO_Suffix);

                //图片旧文件夹存在
                if (picture.exists() && picture.isDirectory()) {
                    //判断文件夹是否有文件
                    if (picture.list().length > 0) {//有文件
                        // Per-type folder inside the "TSA"+randNo folder. It is created only when
                        // the old folder of this type has entries.
                        File TSAPictureNewBase = new File(TSA_ROOT_New_personal_PATH + File.separator + "TSA" + randNo + TSA_PERSONAL_PICTURE_Suffix);
                        // A path that does not exist is never a directory, so this amounts to
                        // `!exists()`.
                        if (!TSAPictureNewBase.exists() && !TSAPictureNewBase.isDirectory()) {
                            TSAPictureNewBase.mkdirs();
                        }
                        //把图片文件夹中的文件转移到新的TSA图片文件夹中
                        TransferTsaUtils.list = new ArrayList<>();
                        List<File> list = getFile(picture);//图片中的所有的文件
                        for (int i = 0; i < list.size(); i++) {
                            File file = list.get(i);//图片文件

                            // Scans are sent only for files that actually moved. A failed file
                            // stays in the old folder and is only logged.
                            if (file.renameTo(new File(TSA_ROOT_New_personal_PATH + File.separator + "TSA" + randNo + TSA_PERSONAL_PICTURE_Suffix + File.separator + file.getName()))) {
                                Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + "TSA" + randNo + TSA_PERSONAL_PICTURE_Suffix + File.separator + file.getName());//转移后的文件，广播扫描添加

                                Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + USERNAME + TSA_PERSONAL_PICTURE_Suffix + File.separator + file.getName());//转移前的文件，广播扫描删除
                                Log.d("修改成功图片!", file.getName());
                            } else {
                                Log.d("修改图片失败!", file.getName());
                            }

                        }
                        // Deleted and scanned even when some renames failed. The delete then
                        // leaves the non-empty folder in place.
                        picture.delete();//删除文件夹
                        Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + USERNAME + TSA_PERSONAL_PICTURE_Suffix);//删除文件夹，广播扫描删除
                    } else {  //没有文件   删除此文件夹
                        // An empty old picture folder is removed without creating the matching new
                        // folder.
                        picture.delete();//删除文件夹
                        Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + USERNAME + TSA_PERSONAL_PICTURE_Suffix);//删除文件夹，广播扫描删除
                    }
                }

                //录像旧文件夹存在
                if (video.exists() && video.isDirectory()) {
                    //判断文件夹是否有文件
                    if (video.list().length > 0) {//有文件
                        // Same scheme as the picture branch, using the video suffix.
                        File TSAVideoNewBase = new File(TSA_ROOT_New_personal_PATH + File.separator + "TSA" + randNo + TSA_PERSONAL_VIDEO_Suffix);
                        if (!TSAVideoNewBase.exists() && !TSAVideoNewBase.isDirectory()) {
                            TSAVideoNewBase.mkdirs();
                        }
                        //把录像文件夹中的文件转移到新的TSA录像文件夹中
                        TransferTsaUtils.list = new ArrayList<>();
                        List<File> list = getFile(video);//录像中的所有的文件
                        for (int i = 0; i < list.size(); i++) {
                            File file = list.get(i);//录像文件

                            // Source and destination differ only in the USERNAME versus
                            // "TSA"+randNo segment, and the file keeps its name.
                            if (file.renameTo(new File(TSA_ROOT_New_personal_PATH + File.separator + "TSA" + randNo + TSA_PERSONAL_VIDEO_Suffix + File.separator + file.getName()))) {
                                Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + "TSA" + randNo + TSA_PERSONAL_VIDEO_Suffix + File.separator + file.getName());//转移后的文件，广播扫描添加

                                Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + USERNAME + TSA_PERSONAL_VIDEO_Suffix + File.separator + file.getName());//转移前的文件，广播扫描删除
                                Log.d("修改成功视频!", file.getName());
                            } else {
                                Log.d("修改视频失败!", file.getName());
                            }

                        }
                        video.delete();//删除文件夹
                        Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + USERNAME + TSA_PERSONAL_VIDEO_Suffix);//删除文件夹，广播扫描删除
                    } else {
                        //没有文件删除文件夹
                        video.delete();//删除文件夹
                        Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + USERNAME + TSA_PERSONAL_VIDEO_Suffix);//删除文件夹，广播扫描删除
                    }
                }

                //音频文件夹存在
                if (audio.exists() && audio.isDirectory()) {
                    //判断文件夹是否有文件
                    if (audio.list().length > 0) {//有文件
                        // Same scheme as the picture branch, using the audio suffix.
                        File TSAAudioNewBase = new File(TSA_ROOT_New_personal_PATH + File.separator + "TSA" + randNo + TSA_PERSONAL_RADIO_Suffix);
                        if (!TSAAudioNewBase.exists() && !TSAAudioNewBase.isDirectory()) {
                            TSAAudioNewBase.mkdirs();
                        }
                        //把音频文件夹中的文件转移到新的TSA音频文件夹中
                        TransferTsaUtils.list = new ArrayList<>();
                        List<File> list = getFile(audio);//音频中的所有的文件
                        for (int i = 0; i < list.size(); i++) {
                            File file = list.get(i);//音频文件

                            // A failed audio move is only logged and does not change the message
                            // shown at the end.
                            if (file.renameTo(new File(TSA_ROOT_New_personal_PATH + File.separator + "TSA" + randNo + TSA_PERSONAL_RADIO_Suffix + File.separator + file.getName()))) {
                                Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + "TSA" + randNo + TSA_PERSONAL_RADIO_Suffix + File.separator + file.getName());//转移后的文件，广播扫描添加

                                Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + USERNAME + TSA_PERSONAL_RADIO_Suffix + File.separator + file.getName());//转移前的文件，广播扫描删除
                                Log.d("修改成功音频!", file.getName());
                            } else {
                                Log.d("修改音频失败!", file.getName());
                            }
                        }
                        audio.delete();//删除文件夹
                        Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + USERNAME + TSA_PERSONAL_RADIO_Suffix);//删除文件夹，广播扫描删除
                    } else {
                        //没有文件删除文件夹
                        audio.delete();//删除文件夹
                        Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + USERNAME + TSA_PERSONAL_RADIO_Suffix);//删除文件夹，广播扫描删除
                    }
                }
                // Succeeds only if all three type folders and any other contents are gone.
                // Otherwise the old per-user folder remains.
                base.delete();//删除旧文件夹
                Tools.scanFileAsync(mContent, TSA_ROOT_New_personal_PATH + File.separator + USERNAME);//删除旧文件夹，广播扫描删除
                // In this branch the success dialog is shown regardless of how many individual
                // moves failed.
                ToastUtil.ShowDialog(mContent, "您的证据成功归档，请到“我的证据”中查看”");
            }
        }
        dismissWaitDialog();
        // Runs on every path, including a missing source folder or a failed folder rename.
        SPUtils.put(mContent, "ISCHANGETRANSER", false);
    }

    /**
     * Safe to call when no dialog was shown or it is already closed: both cases return early.
     */
    public static void dismissWaitDialog() {
        if (null == waitDialog || !waitDialog.isShowing()) {
            return;
        }
        waitDialog.dismiss();

    }


    /**
     * Depth-first walk that appends every regular file under `f` to the shared `list` and returns
     * that same list. Directories are never added.
     */
    public static List<File> getFile(File f) {
        File[] temp = f.listFiles();
        // `listFiles` returns null when `f` is not a directory or cannot be read. The list is then
        // returned unchanged.
        if (temp == null) {
            return list;
        }
        for (File file : temp) {
            if (file.isFile()) {
                list.add(file);
            } else {
                // The return value is ignored because the recursive call appends to the same
                // shared list.
                getFile(file);
            }
        }
        return list;
    }

    public static void showWaitDialog(Context mContent, String msg) {
        // A new dialog is created on every call, bound to the given context, which must be able to
        // host a window.
        waitDialog = new ProgressDialog(mContent);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//长条的
        // Neither the back key nor an outside touch can close it; only `dismissWaitDialog` does.
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setMessage(msg);
        waitDialog.show();
    }
}
