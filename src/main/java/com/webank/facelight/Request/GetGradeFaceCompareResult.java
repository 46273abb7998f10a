/*
 * Builds and posts grade face-compare requests, choosing one of five Param subclasses, filling it
 * with capture data and sending it with WeOkHttp so the reply reaches a callback typed as
 * GetResultReflectModeResponse, which carries a Result. Each subclass fills its shared fields
 * (csrf token, device info, version, order number, rotate, mode type) from getter calls in its
 * field initializers, and serializes selected fields to a JSON string in toJson. requestExec
 * chooses a subclass by ugcId and useFaceId. requestSrcExec chooses one by useFaceId and
 * srcAndOriginal, adding source-photo fields. Every send path reads lightDiffGrey from the SDK
 * singleton and derives messageId from the photo and video files before posting.
 */
package com.webank.facelight.Request;

import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.tools.e;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.net.BaseResponse;
import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * description:  反射模式请求封装
 */
public class GetGradeFaceCompareResult {

    /**
     * 无比对源的请求参数
     **/
    public static class NoneRequestParam extends Param {

        /**
         * The first four fields, the files, lightDiffGrey and messageId start empty. requestExec
         * assigns them after construction, so a caller building this object directly must set them
         * before toJson is used.
         */
        public String activeType;
        public String lightDiffStr;
        public String lightDiffLux;
        public String luxJudge;
        public File photoFile;
        /**
         * These initializers run once when the instance is constructed. Each request therefore
         * keeps whatever the getters return at that moment, and a later change to the source
         * values is not seen by an object that already exists.
         */
        public String csrfToken = getCsrfToken();
        public String deviceInfo = getDeviceInfo();
        public String version = getVersion();
        public String orderNo = getOrderNo();
        public boolean lightDiffGrey;
        public File videoFile;
        public String rotate = getRolateInfo();
        public String messageId;
        public String modeType = getGradeCompareType();
        /**
         * transSwitch is the fixed string "1" in all five param classes; no send path in this file
         * overrides it.
         */
        public String transSwitch = "1";

        @Override
        public String toJson() {
            // The map is a HashMap, so the key order in the JSON text follows hash iteration
            // rather than the order of the put calls below. Anything reading this body has to look
            // keys up by name.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("csrfToken", csrfToken);
            map.put("deviceInfo", deviceInfo);
            map.put("version", version);
            map.put("orderNo", orderNo);
            map.put("lightDiffStr", lightDiffStr);
            map.put("lightDiffLux", lightDiffLux);
            map.put("luxJudge", luxJudge);
            map.put("rotate", rotate);

            map.put("messageId", messageId);
            map.put("transSwitch", transSwitch);

            return new JSONObject(map).toString();
        }
    }

    /**
     * 携带加密身份信息的请求参数
     **/
    public static class EncryRequestParam extends Param {
        public String activeType;
        public String lightDiffStr;
        public String lightDiffLux;
        public String luxJudge;

        public File photoFile;
        public String csrfToken = getCsrfToken();
        public String version = getVersion();
        public String deviceInfo = getDeviceInfo();

        public String orderNo = getOrderNo();
        /**
         * The JSON keys are the field names, so encryptedName carries the value of getName() and
         * encryptedIdNo carries the value of getIdNo().
         */
        public String encryptedName = getName();
        public String idType = getIdType();
        public String encryptedIdNo = getIdNo();

        /**
         * Like the identity fields above, encryptedAESKey is fixed at construction, so a new key
         * value needs a new param object.
         */
        public String encryptedAESKey = getEncryptedAESKey();
        public String modeType = getGradeCompareType();

        public boolean lightDiffGrey;

        public File videoFile;
        public String transSwitch = "1";
        public String rotate = getRolateInfo();
        public String messageId;
        @Override
        public String toJson() {
            // Besides the shared fields, this map adds the identity fields, encryptedAESKey,
            // modeType and activeType.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("csrfToken", csrfToken);
            map.put("deviceInfo", deviceInfo);
            map.put("version", version);
            map.put("orderNo", orderNo);
            map.put("modeType", modeType);
            map.put("encryptedName", encryptedName);
            map.put("idType", idType);

            map.put("encryptedIdNo", encryptedIdNo);

            map.put("encryptedAESKey", encryptedAESKey);

            map.put("lightDiffStr", lightDiffStr);
            map.put("lightDiffLux", lightDiffLux);
            map.put("luxJudge", luxJudge);
            map.put("transSwitch", transSwitch);
            map.put("rotate", rotate);
            map.put("messageId", messageId);

            map.put("activeType", activeType);

            return new JSONObject(map).toString();
        }
    }

    /**
     * 携带加密身份信息和原始图片的请求参数
     **/
    public static class EncrySrcRequestParam extends Param {

        public String activeType;
        public String lightDiffStr;
        public String lightDiffLux;
        public String luxJudge;

        public File photoFile;
        public String csrfToken = getCsrfToken();
        public String version = getVersion();
        public String deviceInfo = getDeviceInfo();

        public String orderNo = getOrderNo();
        public String encryptedName = getName();
        public String idType = getIdType();
        public String encryptedIdNo = getIdNo();

        public String encryptedAESKey = getEncryptedAESKey();
        public String modeType = getGradeCompareType();
        /**
         * sourcePhotoType and sourcePhotoStr are not set by the initializers. requestSrcExec
         * copies them from photoType and sourcePhotoFigure.
         */
        public String sourcePhotoType;   //原始图片类型
        public String sourcePhotoStr;   //原始图片的字符串
        public File videoFile;
        public String transSwitch = "1";
        public String rotate = getRolateInfo();
        public String messageId;
        public boolean lightDiffGrey;

        @Override
        public String toJson() {
            // The map carries both the identity fields of EncryRequestParam and the two
            // source-photo fields of SrcRequestParam.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("csrfToken", csrfToken);
            map.put("deviceInfo", deviceInfo);
            map.put("version", version);
            map.put("orderNo", orderNo);
            map.put("encryptedName", encryptedName);
            map.put("idType", idType);

            map.put("encryptedIdNo", encryptedIdNo);

            map.put("encryptedAESKey", encryptedAESKey);
            map.put("rotate", rotate);
            map.put("messageId", messageId);
            map.put("sourcePhotoType", sourcePhotoType);
            map.put("sourcePhotoStr", sourcePhotoStr);
            map.put("lightDiffStr", lightDiffStr);
            map.put("lightDiffLux", lightDiffLux);
            map.put("luxJudge", luxJudge);
            map.put("modeType", modeType);
            map.put("activeType", activeType);
            map.put("modeType", modeType);
            map.put("activeType", activeType);
            map.put("transSwitch", transSwitch);

            return new JSONObject(map).toString();
        }
    }

    /**
     * 携带原始图片的请求参数
     **/
    public static class SrcRequestParam extends Param {

        public String activeType;
        public String lightDiffStr;
        public String lightDiffLux;
        public String luxJudge;
        public File photoFile;
        public String csrfToken = getCsrfToken();
        public String version = getVersion();
        public String deviceInfo = getDeviceInfo();
        public String orderNo = getOrderNo();
        public String sourcePhotoType;   //原始图片类型
        public String sourcePhotoStr;   //原始图片的字符串
        public boolean lightDiffGrey;
        public File videoFile;
        public String rotate = getRolateInfo();
        public String messageId;
        public String modeType = getGradeCompareType();
        public String transSwitch = "1";
        @Override
        public String toJson() {
            // Like EncrySrcRequestParam but without the identity fields or encryptedAESKey, so
            // only the source photo and the shared fields go out.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("csrfToken", csrfToken);
            map.put("deviceInfo", deviceInfo);
            map.put("version", version);
            map.put("orderNo", orderNo);
            map.put("sourcePhotoType", sourcePhotoType);
            map.put("sourcePhotoStr", sourcePhotoStr);
            map.put("lightDiffStr", lightDiffStr);
            map.put("lightDiffLux", lightDiffLux);
            map.put("luxJudge", luxJudge);

            map.put("transSwitch", transSwitch);
            map.put("rotate", rotate);
            map.put("messageId", messageId);
            map.put("modeType", modeType);
            map.put("activeType", activeType);

            return new JSONObject(map).toString();
        }
    }

    /**
     * 携带faceId的请求参数
     **/
    public static class RequestParam extends Param {
        public String activeType;
        public String lightDiffStr;
        public String lightDiffLux;
        public String luxJudge;
        public File photoFile;
        public String csrfToken = getCsrfToken();
        public String version = getVersion();
        public String deviceInfo = getDeviceInfo();
        public String orderNo = getOrderNo();
        /**
         * faceId is taken once at construction from getFaceId(). This class sends it in place of
         * the identity fields or a source photo.
         */
        public String faceId = getFaceId();

        public String modeType = getGradeCompareType();

        public boolean lightDiffGrey;

        public File videoFile;
        public String transSwitch = "1";
        public String rotate = getRolateInfo();
        public String messageId;
        @Override
        public String toJson() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("csrfToken", csrfToken);
            map.put("version", version);
            map.put("deviceInfo", deviceInfo);
            map.put("orderNo", orderNo);
            map.put("faceId", faceId);
            map.put("modeType", modeType);
            map.put("transSwitch", transSwitch);
            map.put("rotate", rotate);
            map.put("messageId", messageId);

            map.put("lightDiffStr", lightDiffStr);
            map.put("lightDiffLux", lightDiffLux);
            map.put("luxJudge", luxJudge);
            map.put("activeType", activeType);

            return new JSONObject(map).toString();
        }
    }

    /**
     * 发送比对请求，处理结果；compareType 为 "idCard" 或 "none"，其他值不发送
     *
     * @param weOkHttp
     * @param GRADE_FACE_COMPARE_TYPE_URL
     * @param ugcId
     * @param useFaceId
     * @param videoSimple
     * @param photoPath
     * @param videoPath
     * @param activeType
     * @param lightDiffStr
     * @param lightDiffLux
     * @param luxJudge
     * @param cbk
     */
    public static void requestExec(WeOkHttp weOkHttp, String GRADE_FACE_COMPARE_TYPE_URL,
                                   String ugcId, boolean useFaceId,
                                   boolean videoSimple, String photoPath, String videoPath,
                                   String activeType, String lightDiffStr, String lightDiffLux, String luxJudge,
                                   WeReq.Callback<GetResultReflectModeResponse> cbk) {
        // The comparison is exact and case-sensitive, so "IdCard" falls through to the silent
        // return. A null ugcId throws NullPointerException here, because equals is called on it.
        if (ugcId.equals("idCard")) {
            // When useFaceId is true, the faceId-based RequestParam is used; otherwise the
            // identity-carrying EncryRequestParam is used. Both post to the same URL.
            if (useFaceId) {
                RequestParam requestParam = new RequestParam();
                // The grey-list flag is read from the singleton for each request rather than
                // cached, so a change between two calls shows up in the next request.
                requestParam.lightDiffGrey = WbCloudFaceVerifySdk.getInstance().isInGreyList();

                // With videoSimple true, videoPath is ignored and videoFile stays null, which is
                // also what e.a receives below. Otherwise a File is built from videoPath without
                // any existence check, and a null videoPath makes new File throw
                // NullPointerException.
                if (videoSimple) {
                    requestParam.videoFile = null;
                    WLogger.e("livili", "null video");
                } else {
                    requestParam.videoFile = new File(videoPath);
                    WLogger.e("livili", "has video");

                }
                requestParam.photoFile = new File(photoPath);
                requestParam.activeType = activeType;
                requestParam.lightDiffStr = lightDiffStr;
                requestParam.lightDiffLux = lightDiffLux;
                requestParam.luxJudge = luxJudge;

                try {
                    // If e.a throws, the stack trace is printed, messageId stays null and the post
                    // below still runs. Inside the catch block the parameter named e shadows the
                    // class e.
                    requestParam.messageId = e.a(requestParam.photoFile, requestParam.videoFile,WbCloudFaceVerifySdk.getInstance().getTestMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The order number from the param is appended as a query parameter. For example, a
                // URL "U" with orderNo "A1" posts to "U?Tag_orderNo=A1". The callback is handed to
                // execute without any handling in this class.
                weOkHttp.post(GRADE_FACE_COMPARE_TYPE_URL + "?Tag_orderNo=" + requestParam.orderNo)
                        .body(requestParam)
                        .execute(cbk);
            } else {

                // The steps match the faceId branch: grey-list flag, optional video, photo,
                // capture strings, messageId, then a post to the same URL.
                EncryRequestParam encryRequestParam = new EncryRequestParam();
                encryRequestParam.lightDiffGrey = WbCloudFaceVerifySdk.getInstance().isInGreyList();

                if (videoSimple) {
                    encryRequestParam.videoFile = null;
                    WLogger.e("livili", "null video");
                } else {
                    encryRequestParam.videoFile = new File(videoPath);
                    WLogger.e("livili", "has video");

                }
                encryRequestParam.photoFile = new File(photoPath);
                encryRequestParam.activeType = activeType;
                encryRequestParam.lightDiffStr = lightDiffStr;
                encryRequestParam.lightDiffLux = lightDiffLux;
                encryRequestParam.luxJudge = luxJudge;

                try {
                    encryRequestParam.messageId = e.a(encryRequestParam.photoFile, encryRequestParam.videoFile,WbCloudFaceVerifySdk.getInstance().getTestMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                weOkHttp.post(GRADE_FACE_COMPARE_TYPE_URL + "?Tag_orderNo=" + encryRequestParam.orderNo)
                        .body(encryRequestParam)
                        .execute(cbk);
            }
        } else if (ugcId.equals("none")) {
            // For "none", useFaceId is not consulted; NoneRequestParam is always used, and its
            // toJson carries no identity fields or faceId.
            NoneRequestParam noneRequestParam = new NoneRequestParam();
            noneRequestParam.lightDiffGrey = WbCloudFaceVerifySdk.getInstance().isInGreyList();

            if (videoSimple) {
                noneRequestParam.videoFile = null;
                WLogger.e("livili", "null video");
            } else {
                noneRequestParam.videoFile = new File(videoPath);
                WLogger.e("livili", "has video");

            }
            noneRequestParam.photoFile = new File(photoPath);
            noneRequestParam.activeType = activeType;
            noneRequestParam.lightDiffStr = lightDiffStr;
            noneRequestParam.lightDiffLux = lightDiffLux;
            noneRequestParam.luxJudge = luxJudge;

            try {
                noneRequestParam.messageId = e.a(noneRequestParam.photoFile, noneRequestParam.videoFile,WbCloudFaceVerifySdk.getInstance().getTestMsg());
            } catch (Exception e) {
                e.printStackTrace();
            }
            weOkHttp.post(GRADE_FACE_COMPARE_TYPE_URL + "?Tag_orderNo=" + noneRequestParam.orderNo)
                    .body(noneRequestParam)
                    .execute(cbk);

        } else {
            // Any other ugcId sends nothing, and cbk is never invoked, so the caller gets no
            // success or failure callback.
            return;
        }
    }

    /**
     * 发送带原始图片的比对请求，处理结果
     *
     * @param weOkHttp
     * @param GRADE_FACE_COMPARE_TYPE_SRC_URL
     * @param useFaceId
     * @param photoType
     * @param sourcePhotoFigure
     * @param videoSimple
     * @param srcAndOriginal
     * @param photoPath
     * @param videoPath
     * @param activeType
     * @param lightDiffStr
     * @param lightDiffLux
     * @param luxJudge
     * @param cbk
     */
    public static void requestSrcExec(WeOkHttp weOkHttp, String GRADE_FACE_COMPARE_TYPE_SRC_URL,
                                      boolean useFaceId, String photoType, String sourcePhotoFigure,
                                      boolean videoSimple, boolean srcAndOriginal,
                                      String photoPath, String videoPath, String activeType,
                                      String lightDiffStr, String lightDiffLux, String luxJudge,

                                      WeReq.Callback<GetResultReflectModeResponse> cbk) {
        // On the faceId path, photoType, sourcePhotoFigure and srcAndOriginal are all ignored, and
        // the same RequestParam as in requestExec is posted, only to the source URL.
        if (useFaceId) {
            RequestParam requestParam = new RequestParam();
            requestParam.lightDiffGrey = WbCloudFaceVerifySdk.getInstance().isInGreyList();
            if (videoSimple) {
                requestParam.videoFile = null;
                WLogger.e("livili", "null video");
            } else {
                requestParam.videoFile = new File(videoPath);
                WLogger.e("livili", "has video");

            }
            requestParam.photoFile = new File(photoPath);
            requestParam.activeType = activeType;
            requestParam.lightDiffStr = lightDiffStr;
            requestParam.lightDiffLux = lightDiffLux;
            requestParam.luxJudge = luxJudge;

            try {
                requestParam.messageId = e.a(requestParam.photoFile, requestParam.videoFile,WbCloudFaceVerifySdk.getInstance().getTestMsg());
            } catch (Exception e) {
                e.printStackTrace();
            }
            weOkHttp.post(GRADE_FACE_COMPARE_TYPE_SRC_URL + "?Tag_orderNo=" + requestParam.orderNo)
                    .body(requestParam)
                    .execute(cbk);
        } else {
            // srcAndOriginal decides whether the identity fields and encryptedAESKey go along with
            // the source photo (EncrySrcRequestParam) or only the source photo does
            // (SrcRequestParam).
            if (srcAndOriginal) {
                EncrySrcRequestParam encryRequestParam = new EncrySrcRequestParam();
                encryRequestParam.lightDiffGrey = WbCloudFaceVerifySdk.getInstance().isInGreyList();

                // The source photo type and string are copied as given; no check is made on an
                // empty or null value before sending.
                encryRequestParam.sourcePhotoType = photoType;
                encryRequestParam.sourcePhotoStr = sourcePhotoFigure;
                if (videoSimple) {
                    encryRequestParam.videoFile = null;
                    WLogger.e("livili", "null video");
                } else {
                    encryRequestParam.videoFile = new File(videoPath);
                    WLogger.e("livili", "has video");

                }
                encryRequestParam.photoFile = new File(photoPath);
                encryRequestParam.activeType = activeType;
                encryRequestParam.lightDiffStr = lightDiffStr;
                encryRequestParam.lightDiffLux = lightDiffLux;
                encryRequestParam.luxJudge = luxJudge;

                try {
                    // The same failure rule applies here: an exception leaves messageId null and
                    // the request is still posted.
                    encryRequestParam.messageId = e.a(encryRequestParam.photoFile, encryRequestParam.videoFile,WbCloudFaceVerifySdk.getInstance().getTestMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                weOkHttp.post(GRADE_FACE_COMPARE_TYPE_SRC_URL + "?Tag_orderNo=" + encryRequestParam.orderNo)
                        .body(encryRequestParam)
                        .execute(cbk);
            } else {

                // The local is named requestParam but holds a SrcRequestParam, which carries no
                // faceId or identity fields.
                SrcRequestParam requestParam = new SrcRequestParam();
                requestParam.lightDiffGrey = WbCloudFaceVerifySdk.getInstance().isInGreyList();
                requestParam.sourcePhotoType = photoType;
                requestParam.sourcePhotoStr = sourcePhotoFigure;
                if (videoSimple) {
                    requestParam.videoFile = null;
                    WLogger.e("livili", "null video");
                } else {
                    requestParam.videoFile = new File(videoPath);
                    WLogger.e("livili", "has video");

                }
                requestParam.photoFile = new File(photoPath);
                requestParam.activeType = activeType;
                requestParam.lightDiffStr = lightDiffStr;
                requestParam.lightDiffLux = lightDiffLux;
                requestParam.luxJudge = luxJudge;

                try {
                    // messageId is derived from the same photo and optional video files as in the
                    // other branches.
                    requestParam.messageId = e.a(requestParam.photoFile, requestParam.videoFile,WbCloudFaceVerifySdk.getInstance().getTestMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                weOkHttp.post(GRADE_FACE_COMPARE_TYPE_SRC_URL + "?Tag_orderNo=" + requestParam.orderNo)
                        .body(requestParam)
                        .execute(cbk);
            }
        }


    }

    /**
     * Binding BaseResponse to Result gives the callback a response whose payload is typed as
     * Result.
     */
    public static class GetResultReflectModeResponse extends BaseResponse<GetGradeFaceCompareResult.Result> {

    }

    /**
     * Result is Serializable, and all of its fields are Strings, including liveRate and
     * similarity, so a caller must parse any numeric value itself.
     */
    public static class Result implements Serializable {
        public String retry;
        public String liveRate;
        public String similarity;
        public String sign;
    }
}
