/*
 * Describes one file for listing: name, size, type, time, parent path, icon, remarks, owner name
 * and timestamps. It is built either from ready text values or from a File, whose details
 * FileUtils fills in. Two instances count as the same when name and userName match, which governs
 * contains, indexOf and hash-based sets.
 */
package cn.ixsarex.bean;

import cn.ixsarex.utils.FileUtils;

import java.io.File;
import java.io.Serializable;

public class TsaFileInfo implements Serializable{
    public int id ;
    public File tsa_file;
    public String ico;
    public String name;
    public String size;
    public String type;
    public String path ;
    public String time ;
    public String remarks ;
    public String userName ;
    public long lasttime  ;//最后时间
    public long lastModified ;//最后修改时间

    public TsaFileInfo() {
        super();
    }

    /**
     * Stores the six texts as given; tsa_file stays null and lasttime stays 0, so code reading
     * them must allow for that.
     */
    public TsaFileInfo(String ico, String name, String size, String type, String path, String time) {
        this.time = time ;
        this.ico = ico;
        this.name = name;
        this.size = size;
        this.type = type;
        this.path = path;
    }
    /**
     * Derives every field from the file; path is the parent directory, which File.getParent
     * returns as null for a bare name, and lasttime is 0 if the file does not exist. A null file
     * throws NullPointerException at getName.
     */
    public TsaFileInfo(String ico,File tsa_file) {
        this.ico = ico;
        this.name = tsa_file.getName();
        this.size = FileUtils.getFileSize(tsa_file);
        this.type = FileUtils.getExtra(tsa_file);
        this.time = FileUtils.gettime(tsa_file);
        this.path = tsa_file.getParent();
        this.tsa_file = tsa_file ;
        this.lasttime  = tsa_file.lastModified() ;
    }

    /**
     * Compares only name and userName, so entries for a.txt in two different folders are equal
     * when both userNames are null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TsaFileInfo tsaFileInfo = (TsaFileInfo) o;

        if (name != null ? !name.equals(tsaFileInfo.name) : tsaFileInfo.name != null) return false;
        return userName != null ? userName.equals(tsaFileInfo.userName) : tsaFileInfo.userName == null;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, keeping equal objects' hashes equal; with both
        // null the result is 0, and with name "a" (hash 97) and userName null it is 31*97 = 3007.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        return result;
    }

    public int getId() {
        return id;
    }

    public long getLasttime() {
        return lasttime;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getSize() {
        return size;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "TsaFileInfo{" +
                "id=" + id +
                ", tsa_file=" + tsa_file +
                ", ico='" + ico + '\'' +
                ", name='" + name + '\'' +
                ", size='" + size + '\'' +
                ", type='" + type + '\'' +
                ", path='" + path + '\'' +
                ", time='" + time + '\'' +
                ", remarks='" + remarks + '\'' +
                ", userName='" + userName + '\'' +
                ", lasttime=" + lasttime +
                ", lastModified=" + lastModified +
                '}';
    }
}
