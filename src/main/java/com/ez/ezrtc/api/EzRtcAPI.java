/*
 * Fetches conference info for a room by form-encoded POST and speed-test settings by GET, each
 * through RestfulUtils with an anonymous BaseInfo holding the annotated request values and an
 * APIResponse that maps the body to a model. Both requests send the stored group line id. Both
 * parse methods store the line id the server returns through NetLineConfigUtils.
 */
package com.ez.ezrtc.api;

import android.content.Context;

import com.ez.baselib.utils.GsonUtils;
import com.ez.baselib.utils.LogUtil;
import com.ez.baselib.utils.NetLineConfigUtils;
import com.ez.basertc.mode.EZRtcInfo;
import com.ez.ezrtc.model.EZRtcSpeedTestInfo;
import com.ez.network.APIResponse;
import com.ez.network.BaseException;
import com.ez.network.BaseInfo;
import com.ez.network.HeaderInfo;
import com.ez.network.RestfulUtils;
import com.ez.network.anotation.HttpParam;

import org.json.JSONException;
import org.json.JSONObject;

public class EzRtcAPI {

    public static final String TAG = "EzAPI";
    private static EzRtcAPI mEzAPI = null;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static EzRtcAPI getInstance() {
        if (null == mEzAPI) {
            mEzAPI = new EzRtcAPI();
        }
        return mEzAPI;
    }

    public EZRtcInfo.EZRtcInfoData queryConferenceInfo(final Context context, final String appId,
                                                   final String roomId, final String customId,
                                                   final String bizType) throws BaseException {
        LogUtil.d(TAG, "Enter queryConferenceInfo" + appId + "," + roomId + "," + customId);

        String url = "/api/v3/ertc/info";

        Object object = RestfulUtils.getInstance().post(new HeaderInfo() {
            @HttpParam(name = "Content-Type")
            private final String contentType = "application/x-www-form-urlencoded";
        }, new BaseInfo(context) {
            @HttpParam(name = "appId")
            private final String app = appId;
            @HttpParam(name = "customId")
            private final String custom = customId;
            @HttpParam(name = "strRoomId")
            private final String room = roomId;
            @HttpParam(name = "groupLineId")
            private final int groupLineId = NetLineConfigUtils.getNetGroupLineId(context);
            @HttpParam(name = "bizType")
            private final String type = bizType;
        }, url, new APIResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                // parseCode runs on the raw body before any mapping, so whatever it checks happens
                // before the saved line id changes.
                parseCode(response);
                EZRtcInfo info = GsonUtils.fromJson(response,EZRtcInfo.class);
                // Copies the top-level clientId into the conference info object so callers holding
                // only that object still have it.
                info.data.getConferenceInfos().clientId = info.data.getClientId();
                // A response without a line id stores 1 rather than keeping the previous value.
                if (info.data.getLineId() != null) {
                    NetLineConfigUtils.saveNetLineId(context,info.data.getLineId());
                } else {
                    NetLineConfigUtils.saveNetLineId(context,1);
                }
                return info.data;
            }
        },false);
        // A failed cast is caught and logged and null is returned, and a null from post also comes
        // back as null, so callers must handle null.
        try {
            return (EZRtcInfo.EZRtcInfoData) object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取测速信息
     */
    public EZRtcSpeedTestInfo querySpeedTestInfo(final Context context) throws BaseException {
        LogUtil.i(TAG,"Enter querySpeedTestInfo");
        String url = "/api/v3/conference/speedTest/info";

        Object object = RestfulUtils.getInstance().get(url, new HeaderInfo(), new BaseInfo(context) {
            @HttpParam(name = "groupLineId")
            private final int groupLineId = NetLineConfigUtils.getNetGroupLineId(context);
        }, new APIResponse() {
            @Override
            public Object parse(String response) throws BaseException, JSONException {
                parseCode(response);
                JSONObject jsonObject = new JSONObject(response);
                // The speed-test settings are read from the speedTestInfo key and mapped apart
                // from the outer object.
                String infoResult = jsonObject.optString("speedTestInfo");
                EZRtcSpeedTestInfo speedTestInfo = GsonUtils.fromJson(infoResult, EZRtcSpeedTestInfo.class);
                // optInt yields 0 when lineId is absent, so this call stores 0 where the
                // conference call would store 1.
                NetLineConfigUtils.saveNetLineId(context,jsonObject.optInt("lineId"));
                return speedTestInfo;
            }
        });

        try {
            return (EZRtcSpeedTestInfo) object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
