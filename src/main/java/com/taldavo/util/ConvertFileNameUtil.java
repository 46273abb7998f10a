/*
 * Derives a certificate path for an evidence file: the result begins with the file's full path and
 * ends in .tsa. For a null file no path is built.
 */
package com.taldavo.util;

import java.io.File;

public class ConvertFileNameUtil {
	public static String formFileToTSA(File media_file) {
		String Tsa_path = "";
		String Tsa_Name = "";
		if (media_file != null) {
			// 得到文件名中最后一个点的位点
			int positon = Tsa_Name.lastIndexOf(".");
			if (positon > 0) {
				Tsa_path = Tsa_Name.substring(0, positon);
			}
			Tsa_path = Tsa_path + ".tsa";
			Tsa_path = media_file.getPath() + Tsa_path;
		}
		return Tsa_path;
	}
}
