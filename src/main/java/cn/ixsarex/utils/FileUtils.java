/*
 * Static helpers for an Android app that handle storage paths, file reading and writing, size and
 * time formatting, image downscaling and signature strings. setWorkPath asks getRootPath for the
 * external storage root, which is cached in mSDpath, and then stores mWorkPath. getDBpath,
 * getPicPath and getTmpPath build and create subfolders of mWorkPath, so setWorkPath has to run
 * before them. The writeByteTo* methods build an output path by appending an extension to the
 * given file's path, replace any existing file there and return the path, or "" when nothing was
 * written.
 */
package cn.ixsarex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.ixsarex.bean.TsaFileInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.http.NameValuePair;

public class FileUtils {

	/**
	 * Base directory for the database, picture and temp folders. It stays null until setWorkPath
	 * sets it, and until then those getters build paths that start with "null/".
	 */
	private static String mWorkPath;
	/*
	 * 数据库所在目录
	 */
	private static final String DB_PATH_NAME = "database";
	
	/*
	 * 临时文件夹目录
	 */
	private static final String TMP_PATH_NAME = "tsa";
	/*
	 * 图片所在文件夹
	 */
	private static final String PIC_PATH_NAME = "picture";
	/*
	 * 定义Context 
	 */
	private static Context mContext;
	
	/*
	 * 获取SdPath
	 */
	private static String mSDpath;
	/**
	 * Set once getRootPath has queried storage, but getRootPath queries again whenever mSDpath is
	 * still null.
	 */
	private static Boolean mGetSDpath = false;
	
	/**
	 * 格式化文件大小
	 * 
	 * @param fileLength
	 * @return
	 */
	public static String FormetFileSize(long fileLength) {
		// Picks a unit from thresholds of 1024, 1024² and 1024³ and always prints two decimals.
		// 1536 becomes 1536/1024 = 1.5, formatted as "1.50K", and 512 becomes "512.00B". Only zero
		// gets the bare "0B".
		String fileSizeString = "";
		DecimalFormat df = new DecimalFormat("#.00");
		if (fileLength == 0) {
			fileSizeString = "0B";
		} else if (fileLength < 1024) {
			fileSizeString = df.format((double) fileLength) + "B";
		} else if (fileLength < 1048576) {
			fileSizeString = df.format((double) fileLength / 1024) + "K";
		} else if (fileLength < 1073741824) {
			fileSizeString = df.format((double) fileLength / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileLength / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
	/**
	 * 解析URL编码
	 * @param name
	 * @param encode
	 * @return
	 */
	public static String GetURLDecoder(String name,String encode) {
        String ret = "";
        try {
        	// An empty encoding falls back to utf-8 and a null encoding throws
        	// NullPointerException. An unsupported encoding is logged and the method returns "".
        	if(encode.equals(""))
        		encode = "utf-8";
            // "+" and "%20" both decode to a space.
            ret = URLDecoder.decode(name, encode);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return ret;
    }
	
	/*
	 * 使用系统格式化文件大小
	 */
	public static String NewFormetFileSize(Context context,long fileLength){
		DecimalFormat df = new DecimalFormat("#.00");
        return Formatter.formatFileSize(context, fileLength);
	}
	/*
	 * 压缩Bitmap
	 */
	public static Bitmap compressBitmap(byte[] bytes,int reqWidth,int reqHeight){
        // The first decode pass only reads the dimensions, and the second pass decodes the pixels
        // with a whole-number downscale factor. Null bytes give null.
        int inSampleSize = 1; 
          
        if(bytes!=null){
            BitmapFactory.Options options = new BitmapFactory.Options(); 
            options.inJustDecodeBounds = true;  
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);  
            int photoWidth = options.outWidth;  
            int photoHeight = options.outHeight;  
            // Zero dimensions mean the bounds pass could not parse the data, so the method returns
            // null instead of decoding.
            if (photoWidth==0 || photoHeight ==0) {
            	return null;
			}
            // reqWidth and reqHeight must be non-zero, or this integer division throws
            // ArithmeticException.
            int widthRatio = photoWidth/reqWidth;  
            int heightRatio = photoHeight/reqHeight;   
            // The larger truncated ratio becomes the sample size, and it is never below 1. A
            // 4000x3000 photo with an 800x600 request gives ratios 5 and 5, so the factor is 5. A
            // 400x300 photo gives 0 and 0 and falls through to 1. BitmapFactory rounds the factor
            // down to a power of two, so 5 decodes at a quarter size, 1000x750.
            if(widthRatio<heightRatio&&heightRatio>=1){    
                inSampleSize = heightRatio; 
            }else if(widthRatio>=heightRatio&&widthRatio>=1){ 
                inSampleSize = widthRatio; 
            }else{
                inSampleSize = 1; 
            }
            // This must go back to false, or the second pass would again read only the bounds and
            // return no bitmap.
            options.inJustDecodeBounds = false;
            //设置缩放比例 
            options.inSampleSize = inSampleSize; 
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }else{
            return null;
        }
    }
      
    //逐步降低JPEG质量，直到字节长度不超过maxLen或质量降到零
    public static byte[] compressBitmapToBytes(Bitmap bitmap,int maxLen){
        // A null bitmap gives null. Any other result can still be longer than maxLen.
        if(bitmap==null){
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩 
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] bytes = baos.toByteArray();
        int beginQuality = 80;
        int per = 20; 
        // After the first try at 90, the loop tries qualities 80, 60, 40 and 20. beginQuality then
        // reaches 0 and the loop stops, so the returned bytes may still exceed maxLen.
        while(bytes.length>maxLen && beginQuality>0){//超过maxLen 并且质量仍大于零
        	// The stream is reset so each attempt replaces the previous bytes instead of appending
        	// to them.
        	baos.reset();//清除流 
            bitmap.compress(Bitmap.CompressFormat.JPEG, beginQuality, baos);  
            bytes = baos.toByteArray();
            beginQuality -= per;
        }
        return bytes;
    }
	/*
	 * 复制文件
	 */
	public static boolean copy(String oldPath, String newPath) { 
		// Streams the source into newPath in 1 KB chunks. A missing source returns false without
		// touching the destination, and any FileNotFoundException or IOException also returns
		// false.
		File des = new File(newPath);
		File src = new File(oldPath);
		FileInputStream in = null;
		FileOutputStream out = null;
		boolean success = false;
        try { 
            if (src.exists()) { 
            	// Parent folders are created only when the destination is new. An existing
            	// destination is deleted first, so it is recreated empty.
            	if (!des.exists()) {
            		des.getParentFile().mkdirs(); 
				} else {
					des.delete();
				}
            	des.createNewFile();
                in = new FileInputStream(src);  
                out = new FileOutputStream(des);  
                byte[] buffer = new byte[1024];  
                int n = 0;  
                while ((n = in.read(buffer)) != -1) {  
                    out.write(buffer, 0, n);  
                }
                // This is set only after the last chunk is written, so a read failure partway
                // through leaves a partial destination and returns false.
                success = true;
            } 
        } catch (FileNotFoundException ex) { 
        } catch (IOException ex) { 
        } finally { 
        	if (in != null) { 
        		try {
        			in.close(); 
				} catch (IOException e) {

				}
        	}
        	if (out != null) {  
                try {  
                    out.flush();  
                    out.close(); 
                } catch (IOException ex2) {  
                }  
            }  
        }
        return success; 
    } 
	
	/**
	 * The dot search runs on an empty string and gives -1, so the suffix is always just ".jpg"
	 * appended to the whole path. "/a/b/img.dat" becomes "/a/b/img.dat.jpg", and a null file gives
	 * "".
	 */
	public static String formFileToJpg(File file) {
		String path = "";
		if (file != null) {
			int index = "".lastIndexOf(".");
			String suffix = "";
			if (index > 0)
				suffix = "".substring(0, index);
			suffix = suffix + ".jpg";
			path = file.getPath()+suffix;
		}
		return path;
	}
	
	/**
	 * Same steps as formFileToJpg, but it appends ".pdf"; writeByteToFilePdf uses this path.
	 */
	public static String formFileToPDF(File file) {
		String path = "";
		if (file != null) {
			int index = "".lastIndexOf(".");
			String suffix = "";
			if (index > 0)
				suffix = "".substring(0, index);
			suffix = suffix + ".pdf";
			path = file.getPath() + suffix;
		}
		return path;
	}
	
	/**
	 * Same steps again, appending ".tsa"; writeByteToFile writes to this path.
	 */
	public static String formFileToTSA(File file) {
		String path = "";
		if (file != null) {
			int index = "".lastIndexOf(".");
			String suffix = "";
			if (index > 0)
				suffix = "".substring(0, index);
			suffix = suffix + ".tsa";
			path = file.getPath() + suffix;
		}
		return path;
	}
	
	
	public static String formNameToPDF(String name) {
		String doc = "";
		// There is no null check, so a null name gives "null.pdf".
		doc = name + ".pdf";
		return doc;
	}
	
	public static String formNameToTSA(String name) {
		String doc = "";
		// A null name likewise gives "null.tsa".
		doc = name + ".tsa";
		return doc;
	}
	/**
	 * 格式化单位
	 * 
	 * @param size
	 * @return
	 */
	public static String formatSize(Context context, long size) {

		// Delegates to Android's Formatter, whose unit text follows the context's locale.
		return Formatter.formatFileSize(context, size);

	}

	/**
	 * 返回 当前Android 系统对应的id 在不同的系统有不同的值，基本唯一
	 * 
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {

		// Reads Settings.Secure.ANDROID_ID through the context's content resolver.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

	}

	/**
	 * 当前系统时间 毫秒
	 * 
	 * @return
	 */
	public static long getCurTimeLong() {
		return System.currentTimeMillis();
	}

	/**
	 * 获取数据库文件地址
	 * 
	 * @return
	 */
	public static String getDBpath() {
		// 如果工作目录不存在，就创建
		File f = new File(mWorkPath + "/" + DB_PATH_NAME);
		// Creates the folder on first use. mWorkPath must already be set by setWorkPath.
		if (!f.exists())
			f.mkdirs();
		return mWorkPath + "/" + DB_PATH_NAME;
	}

	public static String getDateString(Date date) {
		// A new formatter is made on each call, so no SimpleDateFormat, which is not thread-safe,
		// is shared between threads. The default time zone applies.
		return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(date);
	}

	public static String getDurationString(long duration) {
		// Splits milliseconds into hours, minutes and seconds by integer division. 3723000 gives
		// 1, 2 and 3, formatted as "01:02:03". A zero is padded only for values below 10, so hours
		// take three digits from 100 hours up.
		long hours = duration / (1000 * 60 * 60);
		long minutes = (duration % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (duration % (1000 * 60 * 60) % (1000 * 60)) / 1000;
		String hs = "";
		String ms = "";
		String ss = "";
		if (hours < 10)
			hs = "0";
		if (minutes < 10)
			ms = "0";
		if (seconds < 10)
			ss = "0";
		hs += String.valueOf(hours);
		ms += String.valueOf(minutes);
		ss += String.valueOf(seconds);
		return hs + ":" + ms + ":" + ss;
	}
	
	
	public static String getExtra(File file) {
		// Returns the text after the last dot, so "a.tar.gz" gives "gz". A name without a dot
		// returns the whole name, because the index -1 plus 1 is 0.
		String name = file.getName();
		int index = name.lastIndexOf(".");
		return name.substring(index + 1);
	}

	/**
	 * 遍历目录下以指定后缀结尾的文件，返回传入的列表
	 * 
	 * @param filelist
	 * @param path
	 * @param type
	 * @return
	 */
	public static List getFileList(List<TsaFileInfo> filelist, String path, String type) {
		// A path that is not a directory, or cannot be listed, returns the given list at once.
		// Exceptions are swallowed, so the same list object is always returned.
		try {
			File f = new File(path);
			if (!f.isDirectory()) {
				return filelist;
			}
			File[] files = f.listFiles();
			if(files == null)
				return filelist;
			for (File file : files) {
				if (file == null)
					continue;
				try {
					if (file.isFile() && file.exists()) {
						// The check is a plain endsWith on the absolute path, so a type of "pdf"
						// also matches a name ending in "xpdf".
						if (!file.getAbsolutePath().endsWith(type)) {
							continue;
						}
						TsaFileInfo curFileInfo = new TsaFileInfo();
						// Each matching file gets a companion path built by Tools.formFileToTSA.
						String path_tsa = Tools.formFileToTSA(file);
						File tsa_file = new File(path_tsa);
						tsa_file.exists();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
		}
		return filelist;
	}

	/**
	 * 计算文件大小
	 * 
	 * @param length
	 * @return
	 */
	public static String getFileSize(long length) {
		// Integer division truncates, so 1536 gives "1KB" and 1048575 gives "1023KB", with no
		// decimals, unlike FormetFileSize.
		String size = "";
		if (length == 0) {
			size = "0B";
		} else if (length < 1024) {
			size = String.valueOf(length) + "B";
		} else if (length < 1048576) {
			size = String.valueOf(length / 1024) + "KB";
		} else if (length < 1073741824) {
			size = String.valueOf(length / 1048576) + "MB";
		} else {
			size = String.valueOf(length / 1073741824) + "GB";
		}
		return size;
	}

	/**
	 * 获取文件大小
	 * 
	 * @return
	 */
	public static String getFileSize(File file) {
		// A null, missing or empty file reports "0KB", because File.length() is 0 when the file
		// does not exist.
		if (file == null || file.length() <= 0) {
			return "0KB";
		}
		// Each step divides by 1024 and stops at the first value below 1. 1536 bytes gives 1.5,
		// which is under 1 MB, so the result is rounded half up to "1.50KB". Under 1024 bytes the
		// double is joined as it is, as in "500.0Byte(s)".
		double dlen = file.length();
		double tempLen = (dlen / 1024);
		if (tempLen < 1) {
			return (dlen + "Byte(s)");
		}
		tempLen = (tempLen / 1024);
		if (tempLen < 1) {
			return (new BigDecimal(Double.toString(dlen / 1024)).setScale(2,
					BigDecimal.ROUND_HALF_UP).toPlainString() + "KB");
		}
		tempLen = (tempLen / 1024);
		if (tempLen < 1) {
			return (new BigDecimal(Double.toString(dlen / (1024 * 1024)))
					.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB");
		}
		tempLen = (tempLen / 1024);
		if (tempLen < 1) {
			return (new BigDecimal(Double.toString(dlen
					/ (1024 * 1024 * 1024))).setScale(2,
					BigDecimal.ROUND_HALF_UP).toPlainString() + "GB");
		}
		// By this point tempLen already holds length/1024⁴, so it is printed as TB directly.
		return new BigDecimal(tempLen)
				.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}

	/**
	 * 音频时长
	 * 
	 * @param path
	 * @return
	 */
	public static String getMediaDuration(String path) {
		// Returns the duration metadata as a string of milliseconds, or null when reading fails.
		// The finally block releases the retriever on both paths.
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			// A null path skips setDataSource and leaves the retriever without a source.
			if (path != null) {
				mmr.setDataSource(path);
			}
			String duration = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration;
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try { mmr.release(); } catch (Exception e) { e.printStackTrace(); }
		}
		return null;
	}

	/**
	 * 获取照片存储目录
	 * 
	 * @return
	 */
	public static String getPicPath() {
		// 如果工作目录不存在，就创建
		File f = new File(mWorkPath + "/" + PIC_PATH_NAME);
		if (!f.exists())
			f.mkdirs();
		return mWorkPath + "/" + PIC_PATH_NAME;
	}

	/**
	 * 得到外部存储根目录
	 * 
	 * @return
	 */
	public static String getRootPath() {
		// The check repeats whenever mSDpath is null, so the method returns null only while
		// external storage is not mounted.
		if (!mGetSDpath || mSDpath == null ) {
			mGetSDpath = true;
			String sdState = Environment.getExternalStorageState();
			if (sdState.equals(Environment.MEDIA_MOUNTED))
				mSDpath = Environment.getExternalStorageDirectory().getPath();
		}
		return mSDpath;
	}
	
	/*
	 * 生成签名
	 */
    public static String getSign(LinkedHashMap<String, Object> map, String timestamp) {

		// Joins the map values in insertion order, leaving out the keys, adds the timestamp and
		// passes the string to MD5Util.getMD5code. A null value appends "null", and putting
		// entries in a different order changes the result.
		StringBuilder sb = new StringBuilder();

		for (String _key : map.keySet()) {

			sb.append(map.get(_key));

		}

		sb.append(timestamp);

		// Prints the full string before hashing to standard output.
		System.out.println("字符串拼接" + sb.toString());

		return MD5Util.getMD5code(sb.toString());

	}

    public static String getSign(List<NameValuePair> list, String timestamp) {

		StringBuilder sb = new StringBuilder();
    	// Same rule for the list: values are joined in list order and names are ignored.
    	for (Iterator iterator = list.iterator(); iterator.hasNext();) {
    		NameValuePair t = (NameValuePair) iterator.next();
			sb.append(t.getValue());
		}
		sb.append(timestamp);
		System.out.println("字符串拼接" + sb.toString());
		return MD5Util.getMD5code(sb.toString());
	}
	/*
	 * 获取当前时间
	 */
	public static String getTime(){
		// Uses dashes here, unlike the dotted form in getDateString.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String str = formatter.format(date);
		return str;
	}


	/**
	 * 获取临时文件存储目录
	 * 
	 * @return
	 */
	public static String getTmpPath() {
		// This call only refreshes the cached root, while the returned path is built from
		// mWorkPath set by setWorkPath.
		getRootPath();
		File f = new File(mWorkPath + "/" + TMP_PATH_NAME);
		if (!f.exists())
			f.mkdirs();
		Log.d("数据", mWorkPath + "/" + TMP_PATH_NAME);
		return mWorkPath + "/" + TMP_PATH_NAME;
	}
	
	/**
	 * 获取系统时间
	 * 
	 * @return
	 */
	public static String getUploadSystemDate() {
		Date now = new Date(System.currentTimeMillis());
		// Gives 17 digits down to milliseconds with no separators, so within one time zone the
		// strings sort in time order as text.
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return timeStampFormat.format(now);
	}

	/**
	 * @return the mWorkPath
	 */
	public static String getWorkPath() {
		return mWorkPath;
	}

	/**
	 * 获取时间
	 * 
	 * @param f
	 * @return
	 */
	public static String gettime(File f) {
		Calendar cal = Calendar.getInstance();
		// A missing file has lastModified 0, so the epoch instant is formatted.
		cal.setTimeInMillis(f.lastModified());
		return FileUtils.getDateString(cal.getTime());
	}

	public static boolean isBlank(CharSequence s) {

		// null, "" and whitespace-only text such as " \t" count as blank. The first non-whitespace
		// character returns false.
		if (s != null) {
			int l = s.length();
			if (l != 0) {
				for (int i = 0; i < l; i++) {
					if (!Character.isWhitespace(s.charAt(i)))
						return false;
				}
			}
		}
		return true;

	}
	 /** 
     * 是否是数字字符串 
     * @param str 
     * @return 
     */  
    public static boolean isNumeric(String str){  
        // The "*" lets the empty string match, so isNumeric("") is true. Only ASCII digits match,
        // so "-1" and "1.5" are false, and null throws.
        Pattern pattern = Pattern.compile("[0-9]*");  
        Matcher isNum = pattern.matcher(str);  
        if( !isNum.matches() ){  
            return false;   
        }  
        return true;   
    } 
	/**
	 * 将一个文件的内容全部读入到byteArrayOutputStream中
	 * 
	 * @param path
	 *            文件路径
	 * @return byteArrayOutputStream
	 */
	public static byte[] readFileToBytes(String path) {
		// A null, empty or missing path gives an empty array, not null. A read error returns the
		// bytes read up to that point.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		BufferedInputStream bufferedInputStream = null;
		byte[] buffer = new byte[256];
		int length;
		try {
			if ((path != null) && (!path.equals("")) && (new File(path).exists())) {
				bufferedInputStream = new BufferedInputStream(new FileInputStream(path));
				while ((length = bufferedInputStream.read(buffer)) != -1) {
					byteArrayOutputStream.write(buffer, 0, length);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return byteArrayOutputStream.toByteArray();
	}
	
	/**
	 * 将一个文件内容转为String输出
	 * 
	 * @param path
	 *            文件路径
	 * @return
	 */
	public static String readFileToString(String path) {
		StringBuffer buffer = new StringBuffer("");
		FileInputStream fileStream = null;
		try {
			if (path != null && !path.equals("")) {
				File file = new File(path);
				if (file.exists()) {
					fileStream = new FileInputStream(file);
					// InputStreamReader without a charset decodes with the platform default. A
					// missing file gives "".
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileStream));
					char[] chars = new char[1024];
					int count;
					while ((count = bufferedReader.read(chars)) != -1) {
						buffer.append(chars, 0, count);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buffer.toString();
	}
	
	/*
	 * 初始化工作路径
	 */
	public static void setWorkPath(Context c,String path) {
		// Stores the context. When the root is known, mWorkPath becomes root + "/" + path;
		// otherwise it keeps its previous value. The directory is then created if absent.
		mContext = c;
		if (getRootPath() != null) {
			mWorkPath = mSDpath + "/" + path;
		}
		File udir = new File(mWorkPath);
		if (!udir.exists()) {
			udir.mkdirs();
		}
	}

	/** 
	 * 字符串写入文件 
	 */
	public static boolean string2File(String res) {

		// Writes to one fixed file at the external storage root. FileWriter opens it in append
		// mode, so repeated calls add to it. Returns false on IOException.
		String filePath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "UploadFileErrorLog.txt";
		BufferedReader bufferedReader = null;
		BufferedWriter bufferedWriter = null;
		File distFile = null;
		try {
			distFile = new File(filePath);
			if (!distFile.getParentFile().exists())
				distFile.getParentFile().mkdirs();

			bufferedReader = new BufferedReader(new StringReader(res));
			bufferedWriter = new BufferedWriter(new FileWriter(distFile, true)); 
			char buf[] = new char[1024]; // 字符缓冲区 
			int len;
			while ((len = bufferedReader.read(buf)) != -1) {
				bufferedWriter.write(buf, 0, len); 
			}
			bufferedWriter.flush();
			bufferedReader.close();
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * 字符串全部由数字组成时清空，否则返回去掉首尾空白的原串
	 * 
	 * @param str
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// Without the MULTILINE flag, ^ and $ anchor the whole input, so only an all-digit string
		// matches and becomes "". "123" gives "", while " 12" does not match and is trimmed to
		// "12".
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	
	/**
	 * 将一个byte数据转为File文件
	 * 
	 * @param file
	 * @param bytes
	 * @return
	 */
	public static String writeByteToFile(Context mContext,File file, byte[] bytes) {
		FileOutputStream fileOutputStream = null;
		String outFilePath = "";
		try {
			// Nothing is written when the file is null or the bytes are null or empty, and the
			// method then returns "". On success it returns the file's path plus ".tsa", and any
			// exception resets the result to "".
			if (file != null && bytes != null && bytes.length > 0) {
				outFilePath = FileUtils.formFileToTSA(file);
				File outFile = new File(outFilePath);
				// An existing output is deleted and a long Toast reports it. Parent folders are
				// created only when the output is new.
				if (outFile.exists()) {
					outFile.delete();
					Toast.makeText(mContext, outFilePath+"文件删除成功！", Toast.LENGTH_LONG).show();
				}
				else if (!outFile.getParentFile().exists())
					outFile.getParentFile().mkdirs();
				outFile.createNewFile();
				// The stream starts at offset zero and writes the whole array in one call.
				fileOutputStream = new FileOutputStream(outFilePath);
				fileOutputStream.write(bytes);
				fileOutputStream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			outFilePath = "";
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return outFilePath;
	}
	
	/**
	 * Same flow as writeByteToFile, but the target is the file's path plus ".pdf".
	 */
	public static String writeByteToFilePdf(Context mContext, File file, byte[] bytes) {
		FileOutputStream fileOutputStream = null;
		String outFilePath = "";
		try {
			if (file != null && bytes != null && bytes.length > 0) {
				outFilePath = FileUtils.formFileToPDF(file);
				File outFile = new File(outFilePath);
				if (outFile.exists()) {
					outFile.delete();
					Toast.makeText(mContext, outFilePath + "文件删除成功！",
							Toast.LENGTH_LONG).show();
				} else if (!outFile.getParentFile().exists())
					outFile.getParentFile().mkdirs();
				outFile.createNewFile();
				fileOutputStream = new FileOutputStream(outFilePath);
				fileOutputStream.write(bytes);
				fileOutputStream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			outFilePath = "";
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return outFilePath;
	}

	/**
	 * Same flow again with a ".jpg" target. The deletion Toast is centered, and progress and
	 * errors are logged under the tag "数据".
	 */
	public static String writeByteToImage(Context mContext,File file, byte[] bytes) {
		FileOutputStream fileOutputStream = null;
		String outFilePath = "";
		try {
			if (file != null && bytes != null && bytes.length > 0) {
				outFilePath = FileUtils.formFileToJpg(file);
				Log.e("数据", outFilePath);
				File outFile = new File(outFilePath);
				if (outFile.exists()) {
					outFile.delete();
					Toast tst = Toast.makeText(mContext, outFilePath+"文件删除成功！", Toast.LENGTH_LONG);
		            tst.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER, 0, 0);
					tst.show();
					}
				else if (!outFile.getParentFile().exists())
					outFile.getParentFile().mkdirs();
				outFile.createNewFile();
				fileOutputStream = new FileOutputStream(outFilePath);
				fileOutputStream.write(bytes);
				fileOutputStream.flush();
				Log.e("数据", "完毕");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("数据", e.toString());
			outFilePath = "";
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("数据", e.toString());
				}
			}
		}
		return outFilePath;
	}
}
