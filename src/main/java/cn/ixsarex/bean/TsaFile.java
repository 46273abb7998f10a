/*
 * Holds one stored file's record: an id, time, name, download type, picture url and customer id,
 * filled by the six-argument constructor or by setters.
 */
package cn.ixsarex.bean;

public class TsaFile {
    /**
     * Boxed Long, so it is null after the no-argument constructor until setId is called; unboxing
     * it then throws NullPointerException.
     */
    private Long id ;//unique id
    /**
     * The text fields are public, so they can be set directly as well as through the setters.
     */
    public String  filetime;
    public String  filename;//	文件名
    public String  filedowntype;//文件类型
    public String  pictureurl;
    public String  customerid;// 用户id

    public TsaFile() {
    }

    /**
     * Copies each argument as given, without checks; null values are accepted.
     */
    public TsaFile(Long id, String filetime, String filename, String filedowntype, String pictureurl, String customerid) {
        this.id = id;
        this.filetime = filetime;
        this.filename = filename;
        this.filedowntype = filedowntype;
        this.pictureurl = pictureurl;
        this.customerid = customerid;
    }


    public String getCustomerid() {
        return customerid;
    }

    public String getFiledowntype() {
        return filedowntype;
    }

    public String getFilename() {
        return filename;
    }

    public String getFiletime() {
        return filetime;
    }

    public Long getId() {
        return id;
    }

    public String getPictureurl() {
        return pictureurl;
    }

    public void setCustomerid(String customerid) {
        this.customerid = customerid;
    }

    public void setFiledowntype(String filedowntype) {
        this.filedowntype = filedowntype;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFiletime(String filetime) {
        this.filetime = filetime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPictureurl(String pictureurl) {
        this.pictureurl = pictureurl;
    }
}
