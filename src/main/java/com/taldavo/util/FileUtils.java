/*
 * Static file helpers: reading a file into text or bytes, copying, formatting a byte count for
 * display, taking the extension, choosing an icon constant from the name, and deleting one file
 * with a message result. getTsaFileList walks four capture folders from BaseConfig, each with its
 * own extension, and only when external storage is mounted. The read helpers return empty results
 * for a null, empty or missing path instead of throwing.
 */
package com.taldavo.util;

import com.taldavo.config.BaseConfig;
import com.taldavo.tsa.model.TsaFileInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作工具类
 */
public class FileUtils {

    public FileUtils() {
        super();
    }

    public static List<TsaFileInfo> getTsaFileList() {
    	List<TsaFileInfo> fileInfoArray = new ArrayList<TsaFileInfo>();
    	// With no mounted storage, no folder is scanned and the new list is returned as created.
    	if (AndroidUtils.isMounted()) {
    		//获取抓拍图片列表
    		fileInfoArray = getFileList(fileInfoArray,BaseConfig.TSA_IMG_PATH,".jpg");
    		//获取抓拍录音列表
    		fileInfoArray = getFileList(fileInfoArray,BaseConfig.TSA_RECORD_PATH,".3gpp");
    		//获取抓拍视频列表
    		fileInfoArray = getFileList(fileInfoArray,BaseConfig.TSA_VIDEO_PATH,".mp4");
    		//获取电话录音列表
    		fileInfoArray = getFileList(fileInfoArray,BaseConfig.TSA_PHONE_RECORD_PATH,".mp4");
    	}
        return fileInfoArray;
    }
    public static List getFileList(List<TsaFileInfo> fileInfoArray ,String path,String type){
    	try {
			File folder = new File(path);
			if(folder.isDirectory()){
				File[] files = folder.listFiles();//返回文件夹中有的数据
				if(files != null){
					for(File f:files){
						if(f != null){
							try{
								if(f.isFile()&&f.exists()&&f.getAbsolutePath().endsWith(type)){
	    			        		new TsaFileInfo();
	    							String tsa_path = ConvertFileNameUtil.formFileToTSA(f);
	    							File tsafile = new File(tsa_path);
	    							tsafile.exists();
	    			        	}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
        return fileInfoArray;
    }

    /**
     * 将文件内容读取成字符串类型
     * 
     * @param fileName 文件名(全路径)
     * @return String
     */
    public static String readFileToString(String fileName) {
        StringBuffer content = new StringBuffer("");
        FileInputStream in = null;

        // Null, empty and missing paths all return the same result as an empty file, so callers
        // cannot tell them apart.
        if (fileName == null) {
            return content.toString();
        }
        if (fileName.equals("")) {
            return content.toString();
        }

        File fileObj = new File(fileName);
        if (!fileObj.exists()) {
            return content.toString();
        }

        try {
            in = new FileInputStream(fileObj);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line;
            // readLine drops line terminators and none are added back, so a file holding "a", a
            // newline, then "b" yields "ab". Bytes are decoded with the platform default charset.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        } catch (Exception e) {
            // A read failure returns the text gathered before it, not an error.
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    /**
     * 将文件内容读取成字节数组
     * 
     * @param fileName 文件名(全路径)
     * @return byte[]
     */
    public static byte[] readFileToBytes(String fileName) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        BufferedInputStream bi = null;
        // Reads in 256-byte chunks and writes only the nRead bytes of each read, so a last partial
        // chunk adds no stale bytes.
        byte[] buffer = new byte[256];
        int nRead = 0;

        if (fileName == null) {
            return content.toByteArray();
        }
        if (fileName.equals("")) {
            return content.toByteArray();
        }

        File fileObj = new File(fileName);
        if (!fileObj.exists()) {
            return content.toByteArray();
        }

        try {
            bi = new BufferedInputStream(new FileInputStream(fileObj));
            while ((nRead = bi.read(buffer)) != -1) {
                content.write(buffer, 0, nRead);
            }
        } catch (Exception e) {
            // On a read failure, the bytes gathered so far are returned.
            e.printStackTrace();
        } finally {
        	if (null !=bi){
        		try {
        		bi.close();
        		} catch (Exception e) {
        		e.printStackTrace();
        		}
        	}
        }
        return  content.toByteArray();
    }

    /**
     * 复制文件
     * 
     * @param inPath 源文件路径
     * @param newFilePath 目标文件路径
     * @return boolean 复制结果 true：成功；false：失败
     */
    public static boolean copy(String inPath, String newFilePath) {
        boolean flag = false;
        File fin = new File(inPath);
        File fout = new File(newFilePath);
        FileInputStream f_in = null;
        FileOutputStream f_out = null;

        try {
            // A missing source returns false before anything at the target is created or deleted.
            if (!fin.exists()) {
                return false;
            } else {
                // A new target gets its parent folders created; an existing target is deleted and
                // recreated, so the copy overwrites it rather than appending.
                if (!fout.exists()) {
                    File ff = fout.getParentFile();
                    ff.mkdirs();
                } else {
                    fout.delete();
                }

                fout.createNewFile();
                f_in = new FileInputStream(fin);
                f_out = new FileOutputStream(fout);
                int c = 0;
                byte[] b = new byte[1024];
                while ((c = f_in.read(b)) != -1) {
                    f_out.write(b, 0, c);
                }

                // flag becomes true only after the whole copy loop ends; any IOException,
                // FileNotFoundException included, leaves it false.
                flag = true;
            }
        } catch (FileNotFoundException e) {
            flag = false;
        } catch (IOException e) {
            flag = false;
        } finally {
            if (f_in != null) {
                try {
                    f_in.close();
                } catch (IOException e) {
                }
            }
            if (f_out != null) {
                try {
                    f_out.flush();
                    f_out.close();
                } catch (IOException e) {
                }
            }
        }

        return flag;
    }



    /** 计算文件大小(字节) */
    public static String getFileSize(File file) {

        // Each unit is 1024 of the one below, and the first unit whose value is under 1024 is
        // used, rounded half-up to two places except for bytes. For example, 500 bytes prints the
        // double as "500.0Byte(s)", 1536 gives 1.5 KB shown as "1.50KB", and 5242880 gives
        // "5.00MB".
        if (file != null && file.length() > 0) {
            double byteLength = file.length();
            double km = byteLength / 1024;
            if (km < 1) {
                return byteLength + "Byte(s)";
            } else {
                double m = km / 1024;
                if (m < 1) {
                    //保留两位小数
                    BigDecimal roundKMLength = new BigDecimal(Double.toString(km));
                    String kmLength = roundKMLength.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                    return kmLength + "KB";
                } else {
                    double g = m / 1024;
                    if (g < 1) {
                        //保留两位小数
                        BigDecimal roundMLength = new BigDecimal(Double.toString(m));
                        String mLength = roundMLength.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                        return mLength + "MB";
                    } else {
                        double t = g / 1024;
                        if (t < 1) {
                            //保留两位小数
                            BigDecimal roundGLength = new BigDecimal(Double.toString(g));
                            String gLength = roundGLength.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                            return gLength + "GB";
                        } else {
                            // Every size of 1024 GB or more lands here, since there is no larger
                            // unit.
                            BigDecimal roundTLength = new BigDecimal(t);
                            String tLength = roundTLength.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                            return tLength + "TB";
                        }
                    }
                }
            }
        } else {
            // A null file, an empty file or a missing file (length 0) shows "0KB".
            String byteLength = "0";
            return byteLength + "KB";
        }
    }

    /** 获取文件扩展名 */
    public static String getExtra(File file) {
        String fileName = file.getName();
        // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the +1 returns
        // the whole name, so "a.tar.gz" gives "gz" and "README" gives "README". The file must not
        // be null.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /** 获取图标 */
    public static int getIco(File file) {
        String fileName = file.getName();
        // Each suffix is matched anywhere in the name with contains and checked in the order
        // shown, so the first match wins; 0 means no known suffix matched.
        if (fileName.contains(BaseConfig.TSA_SUFFIX)) {
            return BaseConfig.TSA_ICO;
        } else if (fileName.contains(BaseConfig.VIDEO_SUFFIX)) {
            return BaseConfig.VIDEO_ICO;
        } else if (fileName.contains(BaseConfig.PHOTO_SUFFIX)) {
            return BaseConfig.PHOTO_ICO;
        } else if (fileName.contains(BaseConfig.AUDIO_SUFFIX)) {
            return BaseConfig.AUDIO_ICO;
        } else {
            return 0;
        }
    }


    /** 删除单个文件 */
    public static String deleteFile(File file) {
        // Directories and missing paths are not deleted and get the not-a-file message. The result
        // is a display string, not a flag.
        if (file.isFile()) {
            if (file.delete()) {
                return "删除成功";
            } else {
                return "删除失败";
            }
        } else {
            return "不是文件";
        }
    }

}
