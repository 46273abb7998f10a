package cn.ixsarex.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.taldavo.tsa.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Assorted helpers: input text, numbers and dates, device and app information, environment
 * checks, files and media, and popup placement.
 */
public class Tools {

    /** Value of the "systemType" request parameter. */
    public static String systemType = "android";

    /** Length of recording that one timestamp covers: 5 minutes. */
    private static final long SECONDS_PER_TIMESTAMP = 5 * 60;

    // ---------------------------------------------------------------- text

    /**
     * The text without any whitespace (spaces typed or inserted into phone numbers, codes and
     * addresses). Null gives "".
     */
    public static String Deletespace(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("\\s", "");
    }

    /**
     * The text without spaces, ASCII or full-width. Null gives "".
     */
    public static String Space(String str) {
        if (str == null) {
            return "";
        }
        return str.replace(" ", "").replace("\u3000", "");
    }

    /**
     * Kind of account typed in: "1" for a phone number (digits only), "0" for an e-mail address
     * (contains "@"), "2" for a user name. The exact format is checked by the caller.
     */
    public static String getTypeusername(String account) {
        String value = Deletespace(account);
        if (value.contains("@")) {
            return "0";
        }
        if (value.length() > 0 && value.matches("[0-9]+")) {
            return "1";
        }
        return "2";
    }

    /**
     * Whether a character is Chinese: a CJK ideograph or Chinese punctuation (full-width forms
     * included, so names such as "中国银行（北京分行）" pass).
     */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /**
     * Whether the text is non-empty and every character is Chinese (see isChinese).
     */
    public static boolean checkChinese(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!isChinese(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Input filter for whole numbers from min to max. An edit whose result is not such a number
     * is refused; clearing the field is allowed.
     */
    public static class InputFilterMinMax implements InputFilter {
        private final int min;
        private final int max;

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            if (result.isEmpty()) {
                return null;
            }
            try {
                int value = Integer.parseInt(result);
                if (value >= min && value <= max) {
                    return null;
                }
            } catch (NumberFormatException ignored) {
            }
            return "";
        }
    }

    // ---------------------------------------------------------------- numbers

    /**
     * a - b as a whole number, as text: ("10", "3") gives "7". Empty or null counts as 0.
     */
    public static String compareSubtraction(String a, String b) {
        return toDecimal(a).subtract(toDecimal(b)).stripTrailingZeros().toPlainString();
    }

    /** a - b as text, for counts held as numbers. */
    public static String compareSubtraction(int a, int b) {
        return String.valueOf(a - b);
    }

    /** Keeps a typed number to eight digits (SpecialOrderAlertDialogFragment). */
    public static InputFilter lengthFilter = new InputFilter.LengthFilter(8);

    /**
     * Whether a is greater than b as numbers. Empty or null counts as 0.
     */
    public static boolean compareToTwo(String a, String b) {
        return toDecimal(a).compareTo(toDecimal(b)) > 0;
    }

    /**
     * a / b rounded half up to scale decimals, without trailing zeros: ("1234", "100", 4) gives
     * "12.34". Empty or null a counts as 0.
     */
    public static String div(String a, String b, int scale) {
        BigDecimal divisor = toDecimal(b);
        if (divisor.signum() == 0) {
            return "0";
        }
        BigDecimal result = toDecimal(a).divide(divisor, scale, BigDecimal.ROUND_HALF_UP);
        if (result.signum() == 0) {
            return "0";
        }
        return result.stripTrailingZeros().toPlainString();
    }

    /**
     * An amount with two decimals, never in exponent form: 1234.5 gives "1234.50".
     */
    public static String doubleToString(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static BigDecimal toDecimal(String value) {
        if (value == null || value.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(value.trim());
    }

    // ---------------------------------------------------------------- time

    /**
     * Seconds as a timer text "HH:mm:ss", as the recording chronometer shows it: 95 gives
     * "00:01:35". Negative values give "00:00:00".
     */
    public static String change(int second) {
        if (second < 0) {
            second = 0;
        }
        int hours = second / 3600;
        int minutes = second % 3600 / 60;
        int seconds = second % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Number of timestamps a recording of this length needs, one per started 5 minutes, at least
     * one. The length is a timer text "HH:mm:ss" (or "mm:ss").
     */
    public static String getNum(String recordedTime) {
        long seconds = 0;
        if (!TextUtils.isEmpty(recordedTime)) {
            try {
                for (String part : recordedTime.trim().split(":")) {
                    seconds = seconds * 60 + Long.parseLong(part.trim());
                }
            } catch (NumberFormatException e) {
                seconds = 0;
            }
        }
        return String.valueOf(timestampsFor(seconds));
    }

    /**
     * Number of timestamps a recording of durationMs milliseconds needs, one per started 5
     * minutes, at least one.
     */
    public static int getTimestampNumber(long durationMs) {
        long seconds = durationMs / 1000 + (durationMs % 1000 > 0 ? 1 : 0);
        return timestampsFor(seconds);
    }

    private static int timestampsFor(long seconds) {
        long count = (seconds + SECONDS_PER_TIMESTAMP - 1) / SECONDS_PER_TIMESTAMP;
        return (int) Math.max(1, count);
    }

    /**
     * The current time in the given pattern, e.g. "yyyyMMddHHmmss" for file names.
     */
    public static String getTimeByFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * The date as "yyyy-MM-dd".
     */
    public static String getTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * Unix time in seconds, as text, of a date written in the given pattern; "" when it does not
     * parse.
     */
    public static String date2TimeStamp(String date, String pattern) {
        try {
            Date parsed = new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
            return parsed == null ? "" : String.valueOf(parsed.getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A Unix time as text in the given pattern (default "yyyy-MM-dd HH:mm:ss"). Both seconds and
     * milliseconds are understood (values from 10^11 up are taken as milliseconds). Empty,
     * "null" or non-numeric input gives "".
     */
    public static String timeStamp2Date(String timestamp, String pattern) {
        if (TextUtils.isEmpty(timestamp) || "null".equals(timestamp)) {
            return "";
        }
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        try {
            long value = Long.parseLong(timestamp.trim());
            long millis = value >= 100000000000L ? value : value * 1000;
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** A Unix time as text in "yyyy-MM-dd HH:mm:ss". */
    public static String timeStamp2Date(String timestamp) {
        return timeStamp2Date(timestamp, null);
    }

    /** The first millisecond (Unix time) of a day written in the given pattern; 0 when it does not parse. */
    public static long getStringToDate(String date, String pattern) {
        try {
            Date parsed = new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
            return parsed == null ? 0 : parsed.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The last millisecond (Unix time) of a day written in the given pattern; 0 when it does not parse. */
    public static long getStringEndToDate(String date, String pattern) {
        long start = getStringToDate(date, pattern);
        return start == 0 ? 0 : start + 24L * 3600 * 1000 - 1;
    }

    /** What is left of a recycle-bin item's time, from its remaining hours: "剩余N天" (a part day counts whole). */
    public static String getDay(String remainHour) {
        try {
            long hours = Long.parseLong(remainHour.trim());
            return "剩余" + Math.max(0, (hours + 23) / 24) + "天";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whole units from start to end, both written in pattern. unit is "d" (days), "h" (hours),
     * "m" (minutes) or "s" (seconds). Unparsable dates give 0.
     */
    public static Long dateDiff(String startTime, String endTime, String pattern, String unit) {
        long millis = diffMillis(startTime, endTime, pattern);
        long result;
        if ("d".equals(unit)) {
            result = millis / (1000L * 60 * 60 * 24);
        } else if ("h".equals(unit)) {
            result = millis / (1000L * 60 * 60);
        } else if ("m".equals(unit)) {
            result = millis / (1000L * 60);
        } else {
            result = millis / 1000L;
        }
        return result;
    }

    /**
     * Seconds from start to end, both "yyyy-MM-dd HH:mm:ss". Unparsable dates give 0.
     */
    public static long calDateDifferent(String startTime, String endTime) {
        return diffMillis(startTime, endTime, "yyyy-MM-dd HH:mm:ss") / 1000;
    }

    private static long diffMillis(String startTime, String endTime, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            Date start = format.parse(startTime);
            Date end = format.parse(endTime);
            if (start == null || end == null) {
                return 0;
            }
            return end.getTime() - start.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // ---------------------------------------------------------------- device and app

    /**
     * Device id sent with requests: the IMEI where the system still gives it (before Android 10,
     * with the phone permission), otherwise the Android id. Never null.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI(Context context) {
        Context ctx = context != null ? context : MyApplication.getContext();
        if (ctx == null) {
            return "";
        }
        String id = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    id = manager.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /**
     * The device model, e.g. "MI 5S".
     */
    public static String phoneModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * This app's version code as text ("0" if unknown); callers compare it as a number.
     */
    public static String getVersionCode(Context context) {
        Context ctx = context != null ? context : MyApplication.getContext();
        if (ctx == null) {
            return "0";
        }
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return String.valueOf(PackageInfoCompat.getLongVersionCode(info));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0";
        }
    }

    public static boolean isWxInstall(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQInstall(Context context) {
        return isInstalled(context, "com.tencent.mobileqq") || isInstalled(context, "com.tencent.tim");
    }

    private static boolean isInstalled(Context context, String packageName) {
        Context ctx = context != null ? context : MyApplication.getContext();
        if (ctx == null) {
            return false;
        }
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The main screen and the extra its onNewIntent reads the tab index from (see
     * Main2Activity.buildSwitchPageIntent and its POS_TAB_* indexes). Tools sits below the
     * screens, so it names the main screen instead of linking against it.
     */
    /**
     * Stores the tab the main screen opens on when it is shown again after login: "home",
     * "zhengju" (evidence) or "my" (the SARTINTEN* flags of Conts; the main screen clears the one
     * it acts on).
     */
    public static void changestartintent(Context context, String tab) {
        SPUtils.put(context, Conts.SARTINTENHOME, "home".equals(tab));
        SPUtils.put(context, Conts.SARTINTENEVIDENCE, "zhengju".equals(tab));
        SPUtils.put(context, Conts.SARTINTENMY, "my".equals(tab));
    }

    // ---------------------------------------------------------------- environment checks

    /**
     * Whether an su binary is present.
     */
    public static boolean isRoot() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
                "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su", "/system/bin/failsafe/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether USB debugging (adb) is switched on.
     */
    public static boolean isEnableAdb() {
        Context context = MyApplication.getContext();
        if (context == null) {
            return false;
        }
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
    }

    /**
     * Whether traffic goes through a VPN: the active network is a VPN, or a tun/ppp interface is
     * up.
     */
    public static boolean checkVPN() {
        Context context = MyApplication.getContext();
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                Network network = manager.getActiveNetwork();
                NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                if (nif.isUp() && name != null && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Whether an HTTP proxy is set for the current connection.
     */
    public static boolean isProxy() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        try {
            return Integer.parseInt(port == null ? "-1" : port) != -1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- files and media

    /**
     * Storage root of the app's folders, ending with a separator: the external storage while it
     * is mounted, otherwise the app's private files folder.
     */
    public static String getLocalPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath() + File.separator;
        }
        Context context = MyApplication.getContext();
        if (context != null) {
            return context.getFilesDir().getPath() + File.separator;
        }
        return "";
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Has the media scanner pick up a new, changed or deleted file, so galleries show it (or stop
     * showing it).
     */
    public static void scanFileAsync(Context context, String filePath) {
        Context ctx = context != null ? context : MyApplication.getContext();
        if (ctx == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        MediaScannerConnection.scanFile(ctx.getApplicationContext(), new String[]{filePath}, null, null);
    }

    /**
     * SHA-256 of the file's content as lower-case hex, or "" when it cannot be read.
     */
    public static String fileToSHA256(String filePath) {
        return fileDigestHex("SHA-256", filePath);
    }

    /**
     * The digest of the file's content with the algorithm, as lower-case hex, or "" when it cannot be read.
     */
    static String fileDigestHex(String algorithm, String filePath) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return new String(MD5Util.encodeHex(digest.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Path of the timestamp certificate (.tsa) kept beside an evidence file.
     */
    public static String formFileToTSA(File file) {
        return FileUtils.formFileToTSA(file);
    }

    private static final String[][] MIME_TYPES = {
            {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
            {"bmp", "image/bmp"}, {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"mov", "video/quicktime"},
            {"wav", "audio/x-wav"}, {"mp3", "audio/mpeg"}, {"amr", "audio/amr"}, {"m4a", "audio/mp4"},
            {"pdf", "application/pdf"}, {"txt", "text/plain"}, {"htm", "text/html"}, {"html", "text/html"},
            {"zip", "application/zip"}, {"apk", "application/vnd.android.package-archive"}};

    /**
     * MIME type for opening a file, by its extension; the wildcard type when unknown.
     */
    public static String getMIMEType(File file) {
        if (file == null) {
            return "*/*";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "*/*";
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        for (String[] pair : MIME_TYPES) {
            if (pair[0].equals(extension)) {
                return pair[1];
            }
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The text (UTF-8) of the file fileName in the app's assets, or "" when it cannot be read.
     */
    public static String getJson(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- other apps (screen recorder's login check)

    public static boolean isWeiboInstalled(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    public static boolean isTaobaoInstall(Context context) {
        return isInstalled(context, "com.taobao.taobao");
    }

    public static boolean isDouyinInstall(Context context) {
        return isInstalled(context, "com.ss.android.ugc.aweme");
    }

    public static boolean isKuaishouInstall(Context context) {
        return isInstalled(context, "com.smile.gifmaker");
    }

    /** Starts an installed app by its package; nothing happens when it has no launcher screen. */
    private static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void openWechat(Context context) {
        openApp(context, "com.tencent.mm");
    }

    public static void openQQ(Context context) {
        openApp(context, "com.tencent.mobileqq");
    }

    public static void openWeibo(Context context) {
        openApp(context, "com.sina.weibo");
    }

    public static void openTaobao(Context context) {
        openApp(context, "com.taobao.taobao");
    }

    public static void openDouyin(Context context) {
        openApp(context, "com.ss.android.ugc.aweme");
    }

    public static void openKuaishou(Context context) {
        openApp(context, "com.smile.gifmaker");
    }

    // ---------------------------------------------------------------- permissions

    /** Storage, as asked for below API 33. */
    public static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** Images, as asked for from API 33. */
    public static String[] permissionsImage = {Manifest.permission.READ_MEDIA_IMAGES};
    /** Video and audio files, as asked for from API 33. */
    public static String[] permissionsVideo = {Manifest.permission.READ_MEDIA_VIDEO};
    public static String[] permissionsRadio33 = {Manifest.permission.READ_MEDIA_AUDIO};
    public static String[] permissionsCamera = {Manifest.permission.CAMERA};
    /** The microphone. */
    public static String[] permissionsRadio = {Manifest.permission.RECORD_AUDIO};
    public static String[] permissionsCallPhone = {Manifest.permission.CALL_PHONE};

    /** True when the app may draw over other apps (the floating window of the screen recorder). */
    public static boolean PermissionCheck(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** The Taobao (Baichuan) sign-in set-up after consent; its stand-in (AlibcLogin) needs none. */
    public static void getTaoBao() {
    }

    public static String[] LocationPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /** True when every one of the permissions is granted. */
    public static boolean isCheck(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens this app's page in the system settings, where its permissions are switched on. */
    public static void setPermissions(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(android.net.Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    // ---------------------------------------------------------------- time

    /** Seconds of an "HH:mm:ss" or "mm:ss" text, as the recorders' timers show it. */
    public static int formatTurnSecond(String time) {
        int seconds = 0;
        for (String part : time.trim().split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds;
    }

    /** True once the first number of seconds has reached the second. */
    public static boolean compareToTwo(int seconds, int limitSeconds) {
        return seconds >= limitSeconds;
    }

    /**
     * Sets the text with the characters from start to end (exclusive) underlined in the app's colour; a tap on them
     * opens the instructions for the given kind of evidence (TsaUtils.startOperationMethod).
     */
    public static void changeTextHtml(Context context, android.widget.TextView textView, String text, String type,
                                      int start, int end) {
        android.text.SpannableStringBuilder spannable = new android.text.SpannableStringBuilder(text);
        spannable.setSpan(new android.text.style.ClickableSpan() {
            @Override
            public void onClick(View widget) {
                cn.ixsarex.rights.sdk.utils.TsaUtils.startOperationMethod(context, type,
                        context.getString(com.taldavo.tsa.R.string.operating_instructions), false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new android.text.style.ForegroundColorSpan(ContextCompat.getColor(context,
                com.taldavo.tsa.R.color.colorPrimary)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        textView.setText(spannable);
    }

    // ---------------------------------------------------------------- UI

    /**
     * Shows a popup below the anchor. From Android 7 a full-height popup would cover the anchor,
     * so its height is cut to the space below the anchor.
     */
    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popupWindow.setHeight(height);
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    // ---------------------------------------------------------------- transaction log

    /** createdAt of the account service (a Unix time) in the given pattern. */
    public static String timeStampDate(String createdAt, String pattern) {
        return timeStamp2Date(createdAt, pattern);
    }

    /** The display name of a business type of the account service (the evidence kind a timestamp was spent on). */
    public static String getbusinessType(String businessType) {
        if (businessType == null) {
            return "";
        }
        switch (businessType) {
            case "GUARD_TAKE_PHOTO":
                return "拍照取证";
            case "GUARD_RECORD_VIDEO":
                return "录像取证";
            case "GUARD_RECORD_AUDIO":
                return "录音取证";
            case "GUARD_EVIDENCE_WEBPAGE":
                return "网页取证";
            case "GUARD_RECORD_SCREEN":
                return "录屏取证";
            default:
                return businessType;
        }
    }

    /** The display name of the platform a record came from ("APP", "WEB", "PC"). */
    public static String getSourceType(String sourceType) {
        if ("APP".equals(sourceType)) {
            return "手机客户端";
        } else if ("WEB".equals(sourceType)) {
            return "网页版";
        } else if ("PC".equals(sourceType)) {
            return "电脑客户端";
        }
        return sourceType == null ? "" : sourceType;
    }

    /**
     * Whether a recording's length in its file and the time the screen counted differ by more than the few seconds
     * that starting and stopping the recorder take: then the recording was cut short.
     */
    public static boolean subtractCount(int fileSeconds, int shownSeconds) {
        return Math.abs(shownSeconds - fileSeconds) > 3;
    }

    // ---------------------------------------------------------------- poster bitmaps

    /** The image resource decoded as a bitmap. */
    public static Bitmap getBitmap(Context context, int resId) {
        return android.graphics.BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** The centre square of the bitmap, scaled to size x size, its corners rounded by radius (0: square). */
    public static Bitmap ClipSquareBitmap(Bitmap bitmap, int size, int radius) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new android.graphics.RectF(0, 0, size, size), radius, radius, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(square, null, new Rect(0, 0, size, size), paint);
        return out;
    }

    /** The bitmap turned by degrees, clockwise. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
