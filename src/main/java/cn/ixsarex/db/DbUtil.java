package cn.ixsarex.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldavo.tsa.MyApplication;
import com.tsa.greendao.TsaFileDao;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

/** The app's greenDAO database (tsa_file.db) and its helpers. */
public class DbUtil {
    private static WapUsertHelper driverHelper;

    public static synchronized WapUsertHelper getDriverHelper() {
        if (driverHelper == null) {
            SQLiteOpenHelper openHelper = new SQLiteOpenHelper(MyApplication.getContext(), "tsa_file.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    TsaFileDao.createTable(new StandardDatabase(db), true);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            StandardDatabase db = new StandardDatabase(openHelper.getWritableDatabase());
            driverHelper = new WapUsertHelper(new TsaFileDao(new DaoConfig(db, TsaFileDao.class)));
        }
        return driverHelper;
    }
}
