/*
 * Turns one event into an ERTCEventDetail, serializes its parameters to JSON into rtcStats, stamps
 * it with the session, user and room from EZDcLogManager's static fields, and passes it to
 * EZDcLogPresenter.baseSubmit. Any exception along the way is logged and swallowed, so callers
 * never see a failure.
 */
package com.ez.dclog;

import android.content.Context;

import com.ez.baselib.utils.GsonUtils;
import com.ez.baselib.utils.LogUtil;
import com.ez.dclog.params.event.ERTCEventDetail;

public class EZDcLogEventPresenter {

    private static final String TAG = EZDcLogEventPresenter.class.getSimpleName();
    private static EZDcLogEventPresenter dcLogEventPresenter;

    /**
     * Built on the first call and reused after that.
     */
    public static EZDcLogEventPresenter getInstance() {
        if (dcLogEventPresenter == null) {
            dcLogEventPresenter = new EZDcLogEventPresenter();
        }
        return dcLogEventPresenter;
    }

    public void submitEvent(Context context, String eventType, long elapseTime, String errorCode, Object eventParams) {
        ERTCEventDetail eventDetail = new ERTCEventDetail();
        eventDetail.eventType = eventType;
        eventDetail.elapseTime = elapseTime;
        eventDetail.errorCode = errorCode;
        try {
            eventDetail.rtcStats = GsonUtils.toJson(eventParams);
            // The application context, not the caller's, is what goes down the chain.
            submitEventDetail(context.getApplicationContext(), eventDetail);
        } catch (Exception e) {
            LogUtil.printErrStackTrace(TAG, e);
        }

    }

    private void submitEventDetail(Context context, ERTCEventDetail params) {
        if (params == null) {
            LogUtil.d(TAG, "submit ertc_params = null");
            return;
        }
        params.sessionId = EZDcLogManager.sessionId;
        params.userId = EZDcLogManager.userId;
        // A null room id leaves the detail's own roomUuid untouched rather than overwriting it.
        if (EZDcLogManager.roomUuid != null) {
            params.roomUuid = EZDcLogManager.roomUuid;
        }
        try {
            EZDcLogPresenter.getInstance().baseSubmit(context, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
