/*
 * Builds the request bodies for the REST API by merging a fixed set of device and app fields with
 * caller parameters. The fields are timestamp, version code, stored latitude and longitude, system
 * type, device model and device id, and the private getters re-read them on every call.
 * getRequestParams serializes the merged map to JSON with Gson. getRequestSecurityParams adds a
 * "sign" entry computed by HttpShotConnector over the merged map, then returns HttpShotConnector's
 * encoding of the signed map.
 */
package cn.ixsarex.rights.sdk.rest

import android.text.TextUtils

import cn.ixsarex.utils.FileUtils
import cn.ixsarex.utils.HttpShotConnector
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.Tools

import com.google.gson.Gson
import com.taldavo.tsa.App

import java.util.TreeMap

object RequestParamsUtils {

    /**
     * 获取设备Id
     */
    private val deviceId: String
        get() = if (TextUtils.isEmpty(Tools.getIMEI(App.context))) "" else Tools.getIMEI(App.context)

    /**
     * 获取设备型号id
     */
    private val deviceModel: String
        get() {
            return Tools.phoneModel()
        }

    /**
     * 获取纬度
     */
    private val lat: String
        get() = SPUtils.get(App.context, "lat", "0.0") as String

    /**
     * 获取经度
     */
    private val lng: String
        get() = SPUtils.get(App.context, "lng", "0.0") as String

    /**
     * 获取指定参数
     */
    @JvmStatic
    fun getRequestParams(params: RestQueryMap): String {
        val apiQuery: RestQueryMap = RestQueryMap(
                "timestamp", FileUtils.getTime(),
                "versionCode", versionCode,
                "lat", lat,
                "lng", lng,
                "systemType", "android",
                "deviceModel", deviceModel,
                "deviceId", deviceId
        )
        // Caller params are added after the system fields, so the JSON carries both sets.
        apiQuery.putAll(params)
        return Gson().toJson(apiQuery.toMap())
    }

    /**
     * 获取签名参数
     */
    @JvmStatic
    fun getRequestSecurityParams(map: Map<String, Any>): String {
        val queryParams: RestQueryMap = RestQueryMap()
        for ((key, value) in map) {
            queryParams.put(key, value)
        }
        val sysParams: RestQueryMap = RestQueryMap(
                "timestamp", FileUtils.getTime(),
                "versionCode", versionCode,
                "lat", lat,
                "lng", lng,
                "systemType", "android",
                "deviceModel", deviceModel,
                "deviceId", deviceId
        )
        sysParams.putAll(queryParams)
        //签名字符串拼接
        val signStr = sysParams.toMap()
        // The sign is computed before it is put into the map, so it covers every field except
        // itself.
        val sign = HttpShotConnector.getHSAHMD5(signStr as TreeMap<String, Any>)
        sysParams.put("sign", sign)
        val url = sysParams.toMap()
        // The map that is encoded and returned is the signed one, with "sign" included.
        val encodeStr = HttpShotConnector.getHASHAES(url as TreeMap<String, Any>)

        return encodeStr
    }

    /**
     * 获取版本号
     * @return 当前版本号
     */
    private val versionCode: String
        get() {
            return Tools.getVersionCode(App.context)
        }
}
