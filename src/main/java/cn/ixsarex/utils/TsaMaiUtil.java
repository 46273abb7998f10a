package cn.ixsarex.utils;

import cn.ixsarex.rights.sdk.rest.RestManager;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taldavo.tsa.MyApplication;

import java.util.TreeMap;

/**
 * 类说明: mai数据统计
 */
public class TsaMaiUtil {
    /**
     * These fields hold the values from the most recent MaiLog call. The one- and two-argument
     * overloads reset the fields they do not take to their empty defaults.
     */
    private String remarkType = "";//备注类型
    private String evidenceType = "";//证据类型
    private int miaType = 0;//日志类型
    private static TsaMaiUtil tsaMaiUtil;

    public enum EvidenceEnum {
        GUARD_TAKE_PHOTO,           //静默拍照
        GUARD_RECORD_VIDEO,         //静默视频
        GUARD_RECORD_AUDIO,         //静默音频
        GUARD_RECORD_SCREEN,        //静默录屏
        GUARD_EVIDENCE_WEBPAGE;       //全网取证
    }


    /**
     * Only ids 1 to 15 are listed here. uploadLog still adds evidenceName for any id other than 1,
     * 2, 3 and 15.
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
        REFRESHTOKEN(15);   //刷新Token
        public final int num;

        SeasonEnum(int num) {
            this.num = num;
        }
    }

    //----------------------Mai日志-------------------------------------------------
    public static synchronized TsaMaiUtil getSharedInstance() {
        if (tsaMaiUtil == null) {
            tsaMaiUtil = new TsaMaiUtil();
        }
        return tsaMaiUtil;
    }

    private void unRegisterLocation() {
    }

    private void registerLocation() {
    }

    private void uploadLog() {
        TreeMap<String, Object> treeParam = new TreeMap<>();
        treeParam.put("appId", "1");
        treeParam.put("eventId", miaType);
        treeParam.put("deviceId", Tools.getIMEI(MyApplication.getContext()));
        treeParam.put("deviceModel", Tools.phoneModel());
        treeParam.put("osType", Tools.systemType);
        treeParam.put("appVersion", Tools.getVersionCode(MyApplication.getContext()));
        // Coordinates come from their own stored keys, and "0.0" is sent when nothing is stored.
        // No location request is made here.
        treeParam.put("longitude", SPUtils.get(MyApplication.getContext(), "MAIDIANDINGWEITIMELNG", "0.0"));
        treeParam.put("latitude", SPUtils.get(MyApplication.getContext(), "MAIDIANDINGWEITIMELAT", "0.0"));
        treeParam.put("clientAt", FileUtils.getCurTimeLong());
        if (miaType == SeasonEnum.STARTEVIDENCE.num || miaType == SeasonEnum.ENDEVIDENCE.num) {
            treeParam.put("evidenceType", evidenceType);
        }

        // LOGIN, REFRESHTOKEN and the start and end evidence events carry no evidenceName. Every
        // other id gets it.
        if (miaType == SeasonEnum.LOGIN.num || miaType == SeasonEnum.REFRESHTOKEN.num || miaType == SeasonEnum.STARTEVIDENCE.num || miaType == SeasonEnum.ENDEVIDENCE.num) {
        } else {
            treeParam.put("evidenceName", evidenceType);
        }

        if (miaType == SeasonEnum.UPLAODFAIL.num || miaType == SeasonEnum.APPLUFAIL.num) {
            treeParam.put("memo", remarkType);
        }
        String uploadLogSign = new Gson().toJson(treeParam);
        OkGo.<String>post(RestManager.sharedInstance().address("https://trace.provider.example", "api/actionLog"))
                .headers("Authorization", "bearer " + SPUtils.get(MyApplication.getContext(), "access_token", ""))
                .upJson(uploadLogSign)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String mUploadImgDataInfo = response.code() + response.body();
                        // miaType is reset to 0 on either outcome. Later calls always set it again
                        // before uploading.
                        miaType = 0;
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        String mUploadImgDataInfo = response.code() + response.body();
                        miaType = 0;
                    }
                });
    }

    /**
     * Mai 无取证 无备注
     *
     * @param num
     */
    public void MaiLog(int num) {
        // The fields are set even when the user is not logged in and nothing is sent.
        this.miaType = num;
        this.evidenceType = "";
        this.remarkType = "";

        if ((boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
            uploadLog();
        }
    }

    /**
     * Mai 有取证
     *
     * @param num
     * @param evid
     */
    public void MaiLog(int num, String evid) {
        this.miaType = num;
        this.evidenceType = evid;
        this.remarkType = "";

        if ((boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
            uploadLog();
        }
    }

    /**
     * Mai 有取证 有备注
     *
     * @param num
     * @param evid
     * @param remType
     */
    public void MaiLog(int num, String evid, String remType) {
        this.miaType = num;
        this.evidenceType = evid;
        this.remarkType = remType;

        if ((boolean) SPUtils.get(MyApplication.getContext(), "isLogin", false)) {
            uploadLog();
        }
    }


    //-------------------------------------------------------------------------------

}
