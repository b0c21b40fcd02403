/*
 * Requests an RTC token from the server and turns the JSON reply into a TokenInfo. getRtcToken
 * posts an anonymous request object whose annotated fields become the request parameters, and the
 * parser checks the reply code before reading the "data" field.
 */
package com.ez.ertcengine.api;

import android.content.Context;

import com.ez.baselib.utils.GsonUtils;
import com.ez.baselib.utils.NetLineConfigUtils;
import com.ez.ertcengine.model.TokenInfo;
import com.ez.network.APIResponse;
import com.ez.network.BaseException;
import com.ez.network.BaseInfo;
import com.ez.network.HeaderInfo;
import com.ez.network.RestfulUtils;
import com.ez.network.anotation.HttpParam;

import org.json.JSONException;
import org.json.JSONObject;

public class ErtcAPI {
    /**
     * Created by getInstance on first call and reused afterwards.
     */
    private static ErtcAPI mEzAPI = null;

    /**
     * 单例实例化
     */
    public static ErtcAPI getInstance() {
        if (null == mEzAPI) {
            mEzAPI = new ErtcAPI();
        }
        return mEzAPI;
    }

    /**
     * 获取token
     *
     * @param context  上下文对象
     * @param userId   用户ID
     * @param roomId   房间 ID
     * @param rtctoken rtc token
     * @return token信息，失败时为null
     * @throws BaseException
     */
    public TokenInfo getRtcToken(final Context context,
                                 final String userId,
                                 final String roomId,
                                 final String rtctoken,
                                 final int supplier) throws BaseException {
        try {

            String url = "/api/v3/rtc/token";
            // Field initializers capture the arguments when the object is built; the line id is
            // read from the context at that moment.
            Object data = RestfulUtils.getInstance().post(new HeaderInfo(), new BaseInfo(context) {
                        @HttpParam(name = "userId")
                        private final String mUserId = userId;
                        @HttpParam(name = "roomId")
                        private final String mRoomId = roomId;
                        @HttpParam(name = "supplier")
                        private final int mSupplier = supplier;
                        @HttpParam(name = "rtctoken")
                        private final String token = rtctoken;
                        @HttpParam(name = "lineId")
                        private final int line = NetLineConfigUtils.getNetLineId(context);
                    },
                    url, new APIResponse() {
                        @Override
                        public Object parse(String response) throws BaseException, JSONException {
                            // Runs first so an error reply raises before the data field is read.
                            parseCode(response);
                            JSONObject json = new JSONObject(response);
                            // optString gives an empty string when "data" is absent instead of
                            // throwing.
                            String dataJson = json.optString("data");
                            return GsonUtils.fromJson(dataJson, TokenInfo.class);
                        }
                    }, false);
            return (TokenInfo) data;
        } catch (Exception | BaseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
