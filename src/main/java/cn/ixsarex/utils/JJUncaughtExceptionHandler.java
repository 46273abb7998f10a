/*
 * Crash handler that writes a report and then ends the process. On an uncaught exception it
 * gathers the time, the app's version name and code, every field of android.os.Build read by
 * reflection, and the full stack trace. It writes these to tsalog.txt under
 * FileUtils.getRootPath() and kills its own process whether or not the write succeeded.
 * getInstance hands out one shared instance and also stores the Context used for package lookups.
 */
package cn.ixsarex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;

public class JJUncaughtExceptionHandler implements
        Thread.UncaughtExceptionHandler {
    private static JJUncaughtExceptionHandler instance;

    private JJUncaughtExceptionHandler() {
    }

    public synchronized static JJUncaughtExceptionHandler getInstance(Context c) {
        // The static context is replaced on every call, so the most recent caller's Context is the
        // one used when a crash is handled.
        context = c;
        if (instance == null) {
            instance = new JJUncaughtExceptionHandler();
        }
        return instance;
    }

    public static Context context;


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String timesp = StringTools.getDateString("yyyy-MM-dd HH:mm");
            StringBuffer info_errag = new StringBuffer();

            info_errag.append(timesp);
            info_errag.append("\n");
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    String versionName = pi.versionName == null ? "null"
                            : pi.versionName;
                    String versionCode = pi.versionCode + "";
                    info_errag.append(versionName + ":" + versionCode);
                    info_errag.append("\n");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("错误信息", "an error occured when collect package info", e);
            }
            // Build's fields are static, hence get(null); a field whose value is null throws on
            // toString, and that field is only logged and left out.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    info_errag.append(field.getName() + ":" + field.get(null).toString());
                    Log.d("错误信息", field.getName() + " : " + field.get(null));
                } catch (Exception e) {
                    Log.e("错误信息", "an error occured when collect crash info", e);
                }

            }
            info_errag.append("---------------------------------------------\n");

            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            ex.printStackTrace(printWriter);
            ex.printStackTrace();
            String error = result.toString();

            String path = FileUtils.getRootPath();
            File tmpFile = new File(path);
            File smaxFile = new File(path + "/tsalog.txt");

            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
            System.out.print("数据坎坎坷坷扩" + FileUtils.getTmpPath());
            // The stream is opened without append mode, so each crash overwrites the previous
            // report.
            FileOutputStream fos = new FileOutputStream(path + "/tsalog.txt");
            fos.write(info_errag.toString().getBytes());
            fos.write(error.toString().getBytes());
            fos.write(("\n-------------------------------end_verson_info:" + StringTools.getAppVersion(context) + "-------------------------------\n").getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // The exception is not passed on to any other handler: the process ends here after the
        // report, and also from the catch above if writing fails.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
