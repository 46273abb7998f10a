/*
 * Static helpers with no fields that turn values into display text: byte counts into B/K/M/G, fen
 * amounts into yuan, doubles into truncated money, and timestamp strings into shorter forms.
 * Others mask phone numbers, names, codes and email addresses with asterisks, shorten names with
 * an ellipsis, and URL-encode or decode. A few wrap Android lookups for the version name, current
 * date and top task, plus an SMS compose intent. No method calls another of this class, and
 * failure handling differs per method.
 */
package cn.ixsarex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringTools {

    /**
     * Divides by the largest power of 1024 not above the size and always prints two decimals: 1536
     * gives 1536/1024 = 1.5, printed "1.50K". Negative sizes fall into the first branch and get
     * "B".
     */
    public static String FormetFileSize(long fileSize) {// 转换文件大小

        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString;
        if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "K";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "G";
        }
        return fileSizeString;
    }


    /**
     * 进行url解码
     *
     * @param str
     * @param encode
     * @return
     */
    public static String GetURLDecoder(String str, String encode) {
        String FinalStr = "";
        try {
            // An empty encode falls back to UTF-8, and a null encode throws at equals. An
            // unsupported charset is printed and "" is returned.
            if (encode.equals("")) {
                encode = "utf-8";
            }
            FinalStr = URLDecoder.decode(str, encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return FinalStr;
    }

    /**
     * 进行 url加码
     *
     * @param str
     * @param encode
     * @return
     */
    public static String GetURLEncoder(String str, String encode) {
        String strEncoder = "";
        try {
            // Uses the same fallback as the decoder; URLEncoder turns spaces into "+".
            if (encode.equals("")) {
                encode = "utf-8";
            }
            strEncoder = URLEncoder.encode(str, encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return strEncoder;
    }


    /**
     * 拦截金额
     *
     * @param num
     * @return
     */
    public static String InterceptMoneyFor2(double num) {
        try {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");// 保留两位小数
            decimalFormat.setMaximumFractionDigits(2);
            decimalFormat.setGroupingSize(0);
            // FLOOR rounds toward negative infinity, so 3.789 gives "3.78" and -1.231 gives
            // "-1.24". The "#" pattern drops trailing zeros, so 3.0 gives "3".
            decimalFormat.setRoundingMode(RoundingMode.FLOOR);// 截断
            return decimalFormat.format(num);
        } catch (Exception e) {
            return String.valueOf(num);
        }
    }

    /**
     * Masks four characters just past the middle. Input that DisplayUtil.isNumeric rejects, input
     * shorter than 8 characters, or any exception returns phone unchanged.
     */
    public static String PhoneAsXing(String phone) {
        try {
            if (!DisplayUtil.isNumeric(phone) || phone.length() < 8) {
                return phone;
            }

            int len = phone.length();

            // With length 8, indexes 0 and 5–7 are kept, so "12345678" gives "1****678".
            if (len % 2 == 0) {
                String left = phone.substring(0, len / 2 - 3);

                String right = phone.substring(len / 2 + 1, len);

                return left + "****" + right;
            } else {
                // With length 11, (11+1)/2 = 6 keeps indexes 0–2 and 7–10, so "12345678901" gives
                // "123****8901".
                String left = phone.substring(0, (len + 1) / 2 - 3);

                String right = phone.substring((len + 1) / 2 + 1, len);

                return left + "****" + right;
            }

        } catch (Exception e) {
            return phone;
        }


    }

    /***
     * 去掉字符串中的‘-’号和空格
     * @param str
     * @return
     */
    public static String changeKongge(String str) {
        String phone = null;
        // Null or empty input returns null, not "". Otherwise hyphens and spaces are removed, so
        // "12-34 56" gives "123456".
        if (!TextUtils.isEmpty(str)) {
            phone = str.replaceAll("-", "");
            phone = phone.replaceAll(" ", "");
        }
        return phone;
    }

    /**
     * 字符串替换**
     *
     * @param str
     * @return
     */
    public static String changecode(String str) {
        int len = str.length();
        int num = len - 7;
        String result;
        // An 18-character input keeps its first 3 and last 4 characters around 11 asterisks. Any
        // other length keeps the first 3 and everything from index 11 on, with nine asterisks
        // between. Fewer than 11 characters throws StringIndexOutOfBoundsException.
        if (num == 11) {
            result = str.substring(0, 3) + "***********" + str.substring(14, len);
        } else {
            result = str.substring(0, 3) + "*********" + str.substring(11, len);
        }
        return result;
    }

    /***
     * 保留首字，其余替换为*，超过五个字返回null
     * @param str
     * @return
     */
    public static String changename(String str){
        // Keeps the first character and stars the rest for inputs of 2 to 5 characters, so "abc"
        // gives "a**". A single character also returns null, and an empty string throws at
        // substring.
        int len = str.length();
        String first=str.substring(0,1);
        int num = len - 1;
        String result;
        if (num==1){
            result = first + "*";
        }else if (num==2){
            result = first + "**";
        }else if (num==3){
            result = first + "***";
        }else if (num==4){
            result = first + "****";
        }else{
            return null;
        }
        return result;
    }

    /**
     * @param smsNumber 号码
     * @param smsMsg    内容
     */
    public static void sendSMS(Context context, String smsNumber, String smsMsg) {
        // ACTION_SENDTO only opens a compose screen with the number and text filled in; nothing is
        // sent by this call.
        Uri uri = Uri.parse("smsto:" + smsNumber);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", smsMsg);
        context.startActivity(it);
    }

    /**
     * 获取APP当前版本名
     *
     * @param context
     * @return
     */
    public static String getAppVersion(Context context) {
        // Returns "" when the lookup fails, where getVersionName returns null.
        String versionNameString = "";
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionNameString = pi.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionNameString;
    }


    /**
     * 获取当前年月日
     *
     * @param format
     * @return
     */
    public static String getDateString(String format) {
        // Formats with the default locale and time zone; an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date curDate = new Date(System.currentTimeMillis());
        String dateString = sdf.format(curDate);
        return dateString;
    }

    /**
     * 获取任务管理器中当前运行的Activity
     *
     * @param c
     * @return
     */
    public static String getRunningActivityName(Context c) {
        ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top activity of at most one task; an empty list throws at get(0).
        String runningActivityName = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        return runningActivityName;
    }

    /**
     * 获取版本名
     *
     * @return 当前应用的版本
     */
    public static String getVersionName(Context c) {
        try {
            PackageManager manager = c.getPackageManager();
            PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String fen2yuan(int fen) {
        try {
            String string = String.valueOf(fen);
            if (string.endsWith(".00")) {
                string = string.split("\\.")[0];
            }
            // The quotient keeps only the decimals it needs: 1234 gives "12.34", 150 gives "1.5"
            // and 100 gives "1".
            BigDecimal big2 = new BigDecimal(fen);
            BigDecimal big = big2.divide(new BigDecimal(100));
            return big.toString();
        } catch (Exception e) {
        }
        return "0";
    }

    public static String fen2yuan(Double fen) {
        try {
            String string = String.valueOf(fen);
            if (string.endsWith(".00")) {
                string = string.split("\\.")[0];
            }

            // A null argument fails on unboxing here, and "0" is returned.
            BigDecimal big2 = new BigDecimal(fen);
            BigDecimal big = big2.divide(new BigDecimal(100));
            // When the yuan value has more than 4 integer digits, it is divided again by 10000
            // with no unit added. For example, 1234500.0 fen gives 12345 yuan, whose 5 digits lead
            // to "1.2345".
            if (big.toString().split("\\.")[0].length() > 4) {
                BigDecimal bigTmp = new BigDecimal(big.toString());
                BigDecimal bingTmp2 = bigTmp.divide(new BigDecimal(10000));
                return bingTmp2.toString() + "";
            } else {
                return big.toString();
            }
        } catch (Exception e) {
        }
        return "0";
    }

    public static String fen2yuan(String fen) {
        try {
            String string = fen;
            // Stripping ".00" keeps the scale at 0, so "150.00" gives "1.5" rather than "1.50".
            // Null or non-numeric text returns "0".
            if (string.endsWith(".00")) {
                string = string.split("\\.")[0];
            }
            BigDecimal big2 = new BigDecimal(string);
            BigDecimal big = big2.divide(new BigDecimal(100));
            return big.toString();
        } catch (Exception e) {
        }
        return "0";
    }

    /**
     * 截取名称，中间用省略号
     *
     * @param name
     * @return
     */
    public static String substringName(String name) {
        String str = name;
        int count = name.length();
        // A name of 7 or more characters becomes its first 5, then "...", then its last character,
        // so "abcdefgh" gives "abcde...h". Shorter names come back unchanged.
        if (count >= 7) {
            if (count == 7) {
                String str1 = str.substring(0, 5);
                str = new StringBuilder().append(str1).append("...").append(name.substring(count - 1, count)).toString();
            } else {
                String str11 = str.substring(0, 5);
                str = new StringBuilder().append(str11).append("...").append(name.substring(count - 1, count)).toString();
            }

        }
        return str;
    }

    public static String substringfourName(String name) {
        String str = name;
        int count = name.length();
        // From 4 characters up the result is the first 2, "..." and the last, so "abcd" gives
        // "ab...d".
        if (count >= 4) {
            if (count == 4) {
                String str1 = str.substring(0, 2);
                str = new StringBuilder().append(str1).append("...").append(name.substring(count - 1, count)).toString();
            } else {
                String str11 = str.substring(0, 2);
                str = new StringBuilder().append(str11).append("...").append(name.substring(count - 1, count)).toString();
            }

        }
        return str;
    }

    /***
     * 把 yyyy-MM-dd HH:mm:ss 格式的时间转化为其他格式
     * @param flag 1表示返回年.月.日，2表示年月日和时分，3表示返回年月日，其他返回null
     * @return
     */
    public static String substringtime(String time, int flag) {
        if (null == time)
            return "";

        String[] aaa = time.split(" ");

        // The time part is read before the switch, so input without a space throws for every flag.
        // With flag 2, "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm".
        String[] hourMinute = aaa[1].split(":");

        switch (flag) {
            case 1:

                String[] stringDate = aaa[0].split("-");

                return time = stringDate[0] + "." + stringDate[1] + "." + stringDate[2];
            case 2:

                return time = aaa[0] + " " + hourMinute[0] + ":"
                        + hourMinute[1];


            case 3:

                return time = aaa[0];
            default:
                break;
        }
        return null;
    }

    public static String settingemail(String email) {
        // Keeps the first and last word characters before "@" with four asterisks between them.
        // With only two characters there, the optional first group matches empty and only the last
        // one stays. The domain must be a word label plus one or two lowercase dotted parts;
        // otherwise the text is returned unchanged.
        email = email.replaceAll("(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)", "$1****$3$4");
        return email;
    }
    public static String settingphone(String phone) {

        // Each run of 11 digits keeps its first 3 and last 4 around "****", so "12345678901" gives
        // "123****8901". Text that does not match stays as it is.
        phone = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");

        return phone;

    }
}
