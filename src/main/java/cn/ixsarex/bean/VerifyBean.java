/*
 * Holds the request data for a verification call as a mutable, serializable bean. It carries the
 * applicant's identity, the app and product ids, a file's hash, name, date and type, a location
 * pair, and a nested ExtendData object with device, network and filing details. Every accessor
 * reads or writes one field directly, with no validation, copying or defaulting, so callers can
 * fill the bean through setters and read it back through getters in any order. ExtendData is an
 * inner class, so each of its instances is tied to an enclosing VerifyBean and is serialized
 * together with it.
 */
package cn.ixsarex.bean;

import java.io.Serializable;

/**
 * Fields start as null for strings and 0 for ints. A bean that was never filled therefore reports
 * appId, productId and tsaInfoType as 0, which callers cannot tell apart from an explicit 0.
 */
public class VerifyBean implements Serializable{
    /**
     * 用户提供的appId
     */
    private int appId;
    /**
     * 身份信息类型（个人用户或公司用户）
     */
    private String identityType;
    /**
     * 个人用户表示用户身份证号，公司用户表示公司id
     */
    private String userCard;
    /**
     * 个人用户表示用户姓名，公司用户表示公司名称
     */
    private String userApplyName;
    /**
     * 用户提供的操作人，操作邮箱地址或手机号
     */
    private String opPin;
    /**
     * 用户提供的productId
     */
    private int productId;
    /**
     * 文件哈希
     */
    private String fileHash;
    /**
     * 扩展数据
     */
    private ExtendData extendData;
    /**
     * 经度
     */
    private String  longitude  ;
    /**
     * 纬度
     */
    private String latitude  ;
    /**
     * 文件类型
     */
    private int tsaInfoType ;
    /**
     * 文件名
     */
    private String filename  ;
    /**
     *文件日期
     */
    private String fileDate  ;

    /**
     * Returns the stored int as is, which is 0 when setAppId was never called.
     */
    public int getAppId() {
        return appId;
    }

    /**
     * Returns the same ExtendData reference that was set, not a copy, so changes made through it
     * show up in this bean. It is null until setExtendData is called.
     */
    public ExtendData getExtendData() {
        return extendData;
    }

    public String getFileDate() {
        return fileDate;
    }

    /**
     * This hash is separate from ExtendData's fileHash, and setting one leaves the other
     * unchanged, so code that needs both must set both.
     */
    public String getFileHash() {
        return fileHash;
    }

    public String getFilename() {
        return filename;
    }

    public String getIdentityType() {
        return identityType;
    }

    /**
     * Latitude and longitude are kept as strings with no parsing or range check, so any text
     * passed to the setters comes back unchanged.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getOpPin() {
        return opPin;
    }

    public int getProductId() {
        return productId;
    }

    public int getTsaInfoType() {
        return tsaInfoType;
    }

    public String getUserApplyName() {
        return userApplyName;
    }

    public String getUserCard() {
        return userCard;
    }

    /**
     * Setters store the argument directly, and the String and ExtendData setters accept null.
     */
    public void setAppId(int appId) {
        this.appId = appId;
    }

    /**
     * An ExtendData created from another VerifyBean is accepted here, but it keeps its own
     * enclosing instance, and that is the bean serialized along with it.
     */
    public void setExtendData(ExtendData extendData) {
        this.extendData = extendData;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOpPin(String opPin) {
        this.opPin = opPin;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * Any int is accepted, including negatives, since no set of allowed file type values is
     * enforced here.
     */
    public void setTsaInfoType(int tsaInfoType) {
        this.tsaInfoType = tsaInfoType;
    }

    public void setUserApplyName(String userApplyName) {
        this.userApplyName = userApplyName;
    }

    public void setUserCard(String userCard) {
        this.userCard = userCard;
    }

    /**
     * As a non-static inner class, ExtendData can only be created through an existing VerifyBean,
     * as in bean.new ExtendData(). It holds a hidden reference to that bean, and because
     * VerifyBean is Serializable, Java serialization of an ExtendData writes the enclosing bean
     * too.
     */
    public class ExtendData implements Serializable{
        private String  serialNumber  ; //流水号
        private String  model  ;	//设备名称
        private String  mac  ;	//设备mac地址
        private String  client  ;	//客户端类型
        private String  network  ;	//连接网络类型
        private String  networkMode  ;	//网络模式
        private String	os	;//操作系统
        private String	sourceType	;//数据片段类型
        private String	fileSize	;//文件大小
        private String	name  ;	//文件名
        private String	id	;//保全请求id
        private String	address	;//操作地址，城市
        private String	deputy	;//代理人(手机号或者邮箱)
        private String	idCard	;//代理人证件号
        private String	filename	;//文件名
        private String	fileHash	;//文件哈希
        private String	description	;//文件描述
        private String	applicant	;//申报人手机号或者邮箱
        private String	realName	;//申报人姓名
        private String	location	;//操作地址
        private String	bid	;//区块id
        private String proofFormat;//证明格式
        private String identityTypeName ;//证件类型
        /**
         * These coordinate fields have no comments of their own and are independent of the outer
         * bean's latitude and longitude.
         */
        private String latitude  ;
        private String  longitude  ;
        private String appName;
        private String versionName;

        public String getAddress() {
            return address;
        }

        public String getAppName() {
            return appName;
        }

        public String getApplicant() {
            return applicant;
        }

        public String getBid() {
            return bid;
        }

        public String getClient() {
            return client;
        }

        public String getDeputy() {
            return deputy;
        }

        public String getDescription() {
            return description;
        }

        public String getFileHash() {
            return fileHash;
        }

        /**
         * File size is held as text, so no numeric format or unit is imposed.
         */
        public String getFileSize() {
            return fileSize;
        }

        /**
         * ExtendData has both name and filename, each with its own accessor, and nothing links
         * them, so they can hold different values.
         */
        public String getFilename() {
            return filename;
        }

        public String getId() {
            return id;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getIdentityTypeName() {
            return identityTypeName;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLocation() {
            return location;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getMac() {
            return mac;
        }

        public String getModel() {
            return model;
        }

        public String getName() {
            return name;
        }

        public String getNetwork() {
            return network;
        }

        public String getNetworkMode() {
            return networkMode;
        }

        public String getOs() {
            return os;
        }

        public String getProofFormat() {
            return proofFormat;
        }

        public String getRealName() {
            return realName;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getSourceType() {
            return sourceType;
        }

        /**
         * Like the other fields, appName and versionName are null until set.
         */
        public String getVersionName() {
            return versionName;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setApplicant(String applicant) {
            this.applicant = applicant;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public void setClient(String client) {
            this.client = client;
        }

        public void setDeputy(String deputy) {
            this.deputy = deputy;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setFileHash(String fileHash) {
            this.fileHash = fileHash;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public void setIdentityTypeName(String identityTypeName) {
            this.identityTypeName = identityTypeName;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public void setNetworkMode(String networkMode) {
            this.networkMode = networkMode;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setProofFormat(String proofFormat) {
            this.proofFormat = proofFormat;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        /**
         * Like every accessor in ExtendData, this setter writes one field with no check.
         */
        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }

}
