/*
 * Compares a customer's file records in the local greenDAO table with the files found under that
 * customer's personal folder on storage, and checks whether a single record and its file both
 * exist. changeTransferUtils reads randNo and customerId through SPUtils and collects the database
 * file names. It then walks the folder through getFile, which appends into the shared static
 * localFileNames list. The three static fields are shared by every call, and changeTransferUtils
 * resets them at its start. Mismatches are only logged and counted: neither method writes to the
 * database or touches files.
 */
package cn.ixsarex.http;

import android.content.Context;
import android.util.Log;

import cn.ixsarex.bean.TsaFile;
import cn.ixsarex.db.DbUtil;
import cn.ixsarex.db.WapUsertHelper;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.SPUtils;

import com.tsa.greendao.TsaFileDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.Query;

public class WapTransferUtils {


    /**
     * Null until changeTransferUtils first runs, so calling getFile before that throws
     * NullPointerException when it adds a name.
     */
    static List<String> localFileNames;
    static List<String> dbFileNames;
    static WapUsertHelper dbHelper;

    public static void changeTransferUtils(Context mContext) {
        localFileNames = new ArrayList<>();
        dbFileNames = new ArrayList<>();
        dbHelper = DbUtil.getDriverHelper();

        String randNo = (String) SPUtils.get(mContext, "randNo", "");
        String customerId = (String) SPUtils.get(mContext, "customerId", "");
        List<TsaFile> tsaFiles = dbHelper.queryBuilder().where(TsaFileDao.Properties.Customerid.eq(customerId)).build().list();
        if (tsaFiles.size()>0){
            for (TsaFile tsaFile : tsaFiles) {
                dbFileNames.add(tsaFile.getFilename());
                Log.e("数据", dbFileNames.toString());
            }
            // The folder name joins "TSA", the stored randNo and a suffix constant, the same
            // layout isDataBase builds.
            File loclaFiles = new File(Conts.TSA_ROOT_New_personal_PATH + File.separator + "TSA" + randNo + Conts.TSA_PERSONAL_WAP_Suffix);
            if (loclaFiles.exists() && loclaFiles.list().length > 0) {
                localFileNames = getFile(loclaFiles);
                Log.e("数据", "相同" + localFileNames.toString());

                // The outer loop runs over the longer list. Example: with local [a, b, c] and db
                // [b], 3 > 1, so i=0 compares a with b, logs a mismatch and runs a count query;
                // then i=1 matches b and returns. With db [x, y] and local [y], the else branch
                // tests x against y, then y against y, and returns.
                if (localFileNames.size() > dbFileNames.size()) {
                    for (int i = 0; i < localFileNames.size(); i++) {

                        for (int j = 0; j < dbFileNames.size(); j++) {

                            if (localFileNames.get(i).equals(dbFileNames.get(j))) {
                                Log.e("数据1", "相同" + dbFileNames.get(j));
                                // return leaves the whole method, not just the inner loop, so the
                                // first shared name ends the comparison.
                                return;
                            } else {
                                Log.e("数据1", "不相同" + dbFileNames.get(j));
                                List<TsaFile> list2 = dbHelper.queryBuilder().where(TsaFileDao.Properties.Filename.eq(dbFileNames.get(j)), TsaFileDao.Properties.Customerid.eq(customerId)).build().list();
                                Log.e("数据1", "个数" + list2.size());
                            }
                        }

                    }
                } else {

                    for (int i = 0; i < dbFileNames.size(); i++) {

                        for (int j = 0; j < localFileNames.size(); j++) {

                            if (dbFileNames.get(i).equals(localFileNames.get(j))) {
                                Log.e("数据", "相同" + dbFileNames.get(i));
                                return;

                            } else {
                                Log.e("数据", "不相同" + dbFileNames.get(i));
                                List<TsaFile> list2 = dbHelper.queryBuilder().where(TsaFileDao.Properties.Filename.eq(dbFileNames.get(i)), TsaFileDao.Properties.Customerid.eq(customerId)).build().list();
                                Log.e("数据", "个数" + list2.size());

                            }


                        }

                    }
                }
            } else {
                Log.e("数据", "查询本地文件夹没有数据、直接删除数据库相同的id文件");
            }
        }else {
            Log.e("数据", "查询数据库没有数据、不需要在查找本地文件夹数据");
        }
    }

    public static List<String> getFile(File file) {

        File[] files = file.listFiles();
        // listFiles gives null when the path is not a directory or cannot be read; the list is
        // then returned unchanged.
        if (files == null) {
            return localFileNames;
        }
        // Recursion flattens subfolder contents into the same list as bare names, so equal names
        // in different folders appear twice.
        for (File file1 : files) {
            if (file1.isFile()) {
                //每个文件名
                localFileNames.add(file1.getName());
            } else {
                //递归查找子文件夹
                getFile(file1);
            }
        }

        return localFileNames;
    }

    public static boolean isDataBase(Context mContext,long id,String fileName){
        String randNo = (String) SPUtils.get(mContext, "randNo", "");
        String customerId = (String) SPUtils.get(mContext, "customerId", "");
        dbHelper = DbUtil.getDriverHelper();
        // A row matches only when name, customer and primary-key id all agree.
        Query<TsaFile> tsaFileQuery = dbHelper.queryBuilder().where(TsaFileDao.Properties.Filename.eq(fileName), TsaFileDao.Properties.Customerid.eq(customerId),TsaFileDao.Properties.Id.eq(id)).build();
        Boolean isExists =false;
        String filePath = Conts.TSA_ROOT_New_personal_PATH + File.separator +
                "TSA" + randNo+Conts.TSA_PERSONAL_WAP_Suffix +File.separator;
        File file = new File(filePath + fileName);
        // True only when both the row and the file exist. A row without its file, or a file
        // without its row, gives false.
        if (tsaFileQuery.list().size()>0 && file.exists()){
           isExists =true;
        }
        return isExists;
    }


}
