package cn.ixsarex.utils;

import cn.ixsarex.rights.sdk.rest.RestManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taldavo.tsa.MyApplication;

import java.util.TreeMap;

/**
 * 类说明: Mai埋点公共类
 */
public class TsaMaiManagerUtil {
    /**
     * Fully qualified name of this class, taken from the class itself so that it follows any
     * rename.
     */
    public static String CLASS_NAME = TsaMaiManagerUtil.class.getCanonicalName();

    public enum EvidenceEnum {
        GUARD_TAKE_PHOTO,           //静默拍照
        GUARD_RECORD_VIDEO,         //静默视频
        GUARD_RECORD_AUDIO,         //静默音频
        GUARD_RECORD_SCREEN,        //静默录屏
        GUARD_EVIDENCE_WEBPAGE;       //全网取证
    }

    /**
     * Each constant's num is sent as eventId. The ids jump from 15 to 300134 and are not
     * contiguous, so callers must pass num and never ordinal().
     */
    public enum SeasonEnum {
        LOGIN(1),   //登录
        STARTEVIDENCE(2),   //开始取证
        ENDEVIDENCE(3),     //结束取证
        TOAPPLY(4),     //申请存证
        CANCELAPPLY(5),     //取消申请存证
        APPLYSUCCESS(6),    //申请存证成功
        APPLUFAIL(7),       //申请存证失败
        UPLOADEVIDENCE(8),   //上传证据
        UPLAODSUCCESS(9),   //上传成功
        UPLAODFAIL(10),     //上传失败
        DELETELOCAL(11),    //删除取证
        DELETEALL(12),  //批量删除
        DOWNEVIDENCE(13),   //下载证据
        DOWNTSA(14),    //下载TSA证书
        REFRESHTOKEN(15),   //刷新Token
        ENTERREALNAMEAUTHENTICATION(300134), //进入实名认证页面
        PERSONALREALNAME(300135), //个人实名认证
        VIEWREALNAMEAGREEMENT(300136), //查看实名认证协议
        AGREEREALNAMEAGREEMENT(300137), //同意实名认证协议
        CANCELREALNAMEAGREEMENT(300138), //取消实名认证协议
        MOBILENUMBERAUTHENTICATION(300139), //手机号认证
        FACEAUTHENTICATION(300140), //人脸认证
        BANKCARDAUTHENTICATION(300141), //银行卡认证
        PERSONALCERTIFICATION(300142),  //进入个人认证页面
        MOBILEAUTHENTICATIONSUBMIT(300143), //手机号认证提交
        BANKCARDAUTHENTICATIONSUBMIT(300146),   //银行卡认证提交
        ENTERPRISEREALNAME(300151), //进入企业实名认证页面
        CERTIFIEDENTERPRISE(300152), //认证企业
        CERTIFIEDLAWFIRM(300153), //认证律所
        CERTIFIEDUNIT(300154), //认证公检法单位
        ENTERPRISECERTIFICATIONSUBMISSION(300155), //企业认证信息提交
        CERTIFICATIONREVIEWSUBMISSION(300158), //认证状态复查提交
        CANCELAUTHENTICATION(300159),//取消认证
        ENVIRONMENTTHROUGH(344065),   //环境检测通过
        ENVIRONMENTFAILED(345089),   //环境检测失败
        STARTAPPLICATION(346113),  //微信小程序点击启动申请存证
        AUTOMATICCURING(347137),   //微信小程序自动存证
        OPENOLDRECORDINGSCREEN(348161),   //未取证打开旧版录屏
        CLOSEOLDRECORDINGSCREEN(349185);   //未取证关闭旧版录屏
        public final int num;

        SeasonEnum(int num) {
            this.num = num;
        }
    }


    /////////////////////////////  Mai  日志上传   start///////////////////////////////
    /**
     * Mai 无取证 无备注
     *
     * @param num
     */
    public static void MaiLog(int num) {
        // Empty evidence and memo are only sent for events that carry those fields, as an empty
        // string.
        maiLogUtils(num, "", "");
    }

    /**
     * Mai 有取证
     *
     * @param num
     * @param evidence
     */
    public static void MaiLog(int num, String evidence) {
        maiLogUtils(num, evidence, "");
    }

    /**
     * Mai 有取证 有备注
     *
     * @param num
     * @param evidence
     * @param memo
     */
    public static void MaiLog(int num, String evidence, String memo) {
        maiLogUtils(num, evidence, memo);
    }

    /**
     * Nothing is sent unless the stored isLogin flag is true. Cached coordinates are used only
     * when neither string equals "0.0". Otherwise a location fix is requested first.
     */
    private static void maiLogUtils(int num, String evidence, String memo) {
        if ((boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
            String latAt = SPUtils.get(MyApplication.getContext(), "lat", "0.0").toString();
            String lngAt = SPUtils.get(MyApplication.getContext(), "lng", "0.0").toString();
            // 已有缓存坐标时直接上传，否则先定位
            if (!latAt.equals("0.0") && !lngAt.equals("0.0")) {
                // uploadLog takes longitude before latitude. A null client means there is no
                // location client to stop afterwards.
                uploadLog(num, evidence, memo, Double.valueOf(lngAt), Double.valueOf(latAt), null);
            } else {
                initLocationClient(num, evidence, memo);
            }


        }
    }

    /**
     * 默认的定位参数
     * 高德定位的核心代码
     * @return AMapLocationClientOption
     */
    private static AMapLocationClientOption getDefaultOption() {
        // Continuous mode is used (onceLocation false), so fixes keep arriving until stopLocation
        // and destroyLocation run after the upload response.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setNeedAddress(true);//返回逆地理地址信息
        mOption.setOnceLocation(false);//不使用单次定位
        mOption.setOnceLocationLatest(true);//等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//网络请求使用HTTP协议
        mOption.setSensorEnable(false);//不使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        mOption.setLocationCacheEnable(false); //不使用缓存定位
        mOption.setMockEnable(false);//不允许模拟位置
        return mOption;
    }

    /**
     * 启动定位
     */
    private static void initLocationClient(int num, String evidence, String memo) {
        /**
         * 更新隐私政策的展示状态
         */
        AMapLocationClient.updatePrivacyShow(MyApplication.getContext(), true, true);
        /**
         * 设置用户是否同意定位隐私协议
         */
        AMapLocationClient.updatePrivacyAgree(MyApplication.getContext(), true);
        // The privacy calls above are made before the client is constructed. The constructor
        // declares Exception, and this catch absorbs it, so the event is then dropped.
        try {

            AMapLocationClient client = new AMapLocationClient(MyApplication.getContext());
            // 初始化定位参数
            client.setLocationOption(getDefaultOption());
                client.startLocation();
                client.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        // This runs for every fix delivered until the upload response stops and
                        // destroys this client.
                        uploadLog(num, evidence, memo, location.getLongitude(), location.getLatitude(), client);
                    }
                });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 上传日志
     *
     * @param longitude
     * @param latitude
     */
    private static void uploadLog(int num, String evidence, String memo, double longitude, double latitude, AMapLocationClient client) {
        // A TreeMap makes Gson write the keys in sorted order.
        TreeMap<String, Object> treeParam = new TreeMap<>();
        treeParam.put("appId", "1");
        treeParam.put("eventId", num);
        treeParam.put("deviceId", Tools.getIMEI(MyApplication.getContext()));
        treeParam.put("deviceModel", Tools.phoneModel());
        treeParam.put("osType", Tools.systemType);
        treeParam.put("appVersion", Tools.getVersionCode(MyApplication.getContext()));
        treeParam.put("longitude", longitude);
        treeParam.put("latitude", latitude);
        treeParam.put("clientAt", FileUtils.getCurTimeLong());
        // evidenceType is sent only for events 2 and 3 (start and end evidence).
        if (num == SeasonEnum.STARTEVIDENCE.num || num == SeasonEnum.ENDEVIDENCE.num) {
            treeParam.put("evidenceType", evidence);
        }
        // evidenceName is sent for events 4 to 14 and 347137. For example, MaiLog(UPLAODFAIL.num,
        // name, reason) sends eventId 10 with evidenceName and memo.
        if (num == SeasonEnum.TOAPPLY.num
                || num == SeasonEnum.CANCELAPPLY.num
                || num == SeasonEnum.APPLYSUCCESS.num
                || num == SeasonEnum.APPLUFAIL.num
                || num == SeasonEnum.UPLOADEVIDENCE.num
                || num == SeasonEnum.UPLAODSUCCESS.num
                || num == SeasonEnum.UPLAODFAIL.num
                || num == SeasonEnum.DELETELOCAL.num
                || num == SeasonEnum.DELETEALL.num
                || num == SeasonEnum.DOWNEVIDENCE.num
                || num == SeasonEnum.DOWNTSA.num
                || num == SeasonEnum.AUTOMATICCURING.num) {
            treeParam.put("evidenceName", evidence);
        }
        // memo is sent only for the two failure events, 7 and 10.
        if (num == SeasonEnum.UPLAODFAIL.num || num == SeasonEnum.APPLUFAIL.num) {
            treeParam.put("memo", memo);
        }

        String uploadLogSign = new Gson().toJson(treeParam);
        OkGo.<String>post(RestManager.sharedInstance().address("https://trace.provider.example", "api/actionLog"))
                .headers("Authorization", "bearer " + SPUtils.get(MyApplication.getContext(), "access_token", ""))
                .upJson(uploadLogSign)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String mUploadImgDataInfo = response.code() + response.body();
                        // Success and error both release the client, so the client lives exactly
                        // as long as one upload. Both calls accept null.
                        stopLocation(client);
                        destroyLocation(client);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        String mUploadImgDataInfo = response.code() + response.body();
                        stopLocation(client);
                        destroyLocation(client);
                    }
                });
    }
    /**
     * 停止定位
     * @param client AMapLocationClient对象
     */
    public static void stopLocation(AMapLocationClient client) {
        if (null != client) {
            client.stopLocation();
        }
    }

    /**
     * 销毁定位
     * @param client AMapLocationClient对象
     */
    public static void destroyLocation(AMapLocationClient client) {
        if (null != client) {
            client.onDestroy();
        }
    }

    /////////////////////////////  MAi  日志上传   end///////////////////////////////

}
