/*
 * Serializable holder for one file entry: display fields (icon, name, size, type) plus the
 * evidence and certificate File pair. The File constructor derives the display fields through
 * FileUtils, while media_file and tsa_file are assigned directly, as VerifyActivity does.
 */
package com.taldavo.tsa.model;

import com.taldavo.util.FileUtils;

import java.io.File;
import java.io.Serializable;

public class TsaFileInfo implements Serializable {
	public int ico;//图标
	public String name;// 文件名称
	public String size;// 文件大小
	public String type;// 文件类型
	public File media_file;//证据文件
	public File tsa_file;//TSA文件
    public TsaFileInfo(File file) {
        this.ico = FileUtils.getIco(file);
        this.name = file.getName();
        this.size = FileUtils.getFileSize(file);
        this.type = FileUtils.getExtra(file);
    }

    public TsaFileInfo(int ico, String name, String size, String type) {
        this.ico = ico;
        this.name = name;
        this.size = size;
        this.type = type;
    }

	public TsaFileInfo() {
		super();
	}
}
