/*
 * Buffers statistic entries and uploads them in batches through EZDcLogHttpHelper on a single
 * background thread. init with enable set creates the helper once, empties both caches and turns
 * uploading on. submit and baseSubmit stamp each entry with app and device fields and append it to
 * mLogCaches, scheduling doUpload once the batch is large or old enough. While doUpload runs, new
 * entries wait in mUploadingLogCaches and are merged back afterwards; upLoadLastAndClose merges
 * that queue and schedules one more upload.
 */
package com.ez.dclog;

import android.content.Context;

import com.ez.baselib.utils.AppSpUtils;
import com.ez.baselib.utils.GsonUtils;
import com.ez.baselib.utils.LogUtil;
import com.ez.dclog.params.ERTCBaseParams;
import com.ez.network.BaseRTC;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EZDcLogPresenter {
    private static final String TAG = "EZDcLog";
    /**
     * Milliseconds that must pass between time-triggered uploads.
     */
    private static final int UPLOAD_TIME_INTERVAL = 1000 * 20;
    private static EZDcLogPresenter dcLogPresenter;
    /**
     * Single thread, so uploads never overlap and run in the order scheduled.
     */
    private ExecutorService uploadExecutor;
    private EZDcLogHttpHelper mHttpHelper;
    private boolean isNeedUpLoadLog = false;
    private final List<ERTCBaseParams> mLogCaches = new ArrayList<>();
    private final List<ERTCBaseParams> mUploadingLogCaches = new ArrayList<>();
    private long lastUpLoadTime = -1;
    private boolean isOnUploading = false;

    public static EZDcLogPresenter getInstance() {
        if (dcLogPresenter == null) {
            dcLogPresenter = new EZDcLogPresenter();
        }
        return dcLogPresenter;
    }

    private EZDcLogPresenter() {
        uploadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * With enable false nothing changes, so an earlier enabled state stays in effect.
     */
    public synchronized void init(Context context, boolean enable,String address) {
        if (enable) {

            LogUtil.i(TAG, "初始化成功，服务地址：" + address);

            if (mHttpHelper == null) {
                mHttpHelper = new EZDcLogHttpHelper();
                mHttpHelper.init(context,address);
            }

            // Clearing on every enabled init drops entries left from before.
            mLogCaches.clear();
            mUploadingLogCaches.clear();
            isNeedUpLoadLog = true;
        }
    }

    public void submit(Context context,ERTCBaseParams params) {
        try {
            // Any exception from stamping or caching is printed and swallowed, so the caller never
            // sees it.
            baseSubmit(context.getApplicationContext(),params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void baseSubmit(Context context,ERTCBaseParams params) {

        LogUtil.d(TAG, "submit = " + GsonUtils.toJson(params));

        // Entries are ignored until an enabled init has created the helper.
        if (mHttpHelper == null) {
            return;
        }

        if (params == null) {
            LogUtil.d(TAG, "submit ertc_params = null");
            return;
        }

        String appId = BaseRTC.getInstance().getAppId();
        String hc = BaseRTC.getInstance().getHardwareCode(context);
        String clnVer = BaseRTC.getInstance().getVersion();

        params.appId = appId;
        params.hc = hc;
        params.clnVer = clnVer;
        params.clnType = AppSpUtils.CLN_TYPE;

        String paramsStr = GsonUtils.toJson(params);

        if(paramsStr == null){
            return;
        }
        // Strips the identifiers from the logged copy only; the params object keeps them for the
        // upload.
        paramsStr = paramsStr.replace(appId, "");
        paramsStr = paramsStr.replace(hc, "");
        paramsStr = paramsStr.replace(clnVer, "");
        paramsStr = paramsStr.replace(EZDcLogManager.roomUuid, "");
        paramsStr = paramsStr.replace(EZDcLogManager.userId, "");
        paramsStr = paramsStr.replace(EZDcLogManager.sessionId, "");

        if (!isNeedUpLoadLog) {
            return;
        }
        LogUtil.i(TAG, "submit=" + paramsStr);

        // During an upload, new entries go to the side queue capped at 31: once it holds more than
        // 30 the oldest is dropped before adding.
        if (isOnUploading) {
            if (mUploadingLogCaches.size() > 30) {
                mUploadingLogCaches.remove(0);
            }
            mUploadingLogCaches.add(params);
            return;
        }
        boolean upLoad = false;
        long curTime = System.currentTimeMillis();
        // The first entry only starts the clock, set 10 s into the past: a first entry at t = 0
        // gives lastUpLoadTime = -10000, so a submit at t = 10001 sees 20001 > 20000 and uploads.
        if (lastUpLoadTime < 0) {
            lastUpLoadTime = curTime - UPLOAD_TIME_INTERVAL + 10 * 1000;
        } else {
            upLoad = curTime - lastUpLoadTime > UPLOAD_TIME_INTERVAL;
        }
        // Below 50 entries and not yet due, the entry just waits; otherwise it joins the batch and
        // an upload is scheduled.
        if (mLogCaches.size() < 50 && !upLoad) {
            mLogCaches.add(params);
        } else {
            // Failed uploads leave entries in the cache; once it passes 150, everything, including
            // this entry, is discarded.
            if (mLogCaches.size() > 150) {
                mLogCaches.clear();
                return;
            }
            mLogCaches.add(params);
            lastUpLoadTime = curTime;
            uploadExecutor.submit(this::doUpload);
        }
    }

    /**
     * Does not turn uploading off; later submits keep caching.
     */
    public synchronized void upLoadLastAndClose() {
        mLogCaches.addAll(mUploadingLogCaches);
        mUploadingLogCaches.clear();
        uploadExecutor.submit(this::doUpload);
    }

    /**
     * The cache is cleared only if mHttpHelper.submit returns without throwing; otherwise the
     * entries stay for the next upload. The caches are shared with the callers' threads, so they
     * are touched only under this object's lock, which is not held while sending.
     */
    private void doUpload() {
        synchronized (this) {
            isOnUploading = true;
        }
        if (mLogCaches.isEmpty()) {
            // no log to upload
        } else {
            // Lowers the priority of the executor's only thread; it stays lowered for later
            // uploads on that thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            try {
                int len;
                List<String> list = new ArrayList<>();
                // Serializing under the lock gives a stable snapshot of the first len entries.
                synchronized (this) {
                    len = mLogCaches.size();
                    LogUtil.i(TAG,"开始上传日志 size:" + len);
                    for (int i = 0; i < len; i++) {
                        list.add(GsonUtils.toJson(mLogCaches.get(i)));
                    }
                }
                mHttpHelper.submit(list);
                // Only what was sent: upLoadLastAndClose may have added entries meanwhile.
                synchronized (this) {
                    mLogCaches.subList(0, len).clear();
                }
            } catch (Exception e) {
                LogUtil.printErrStackTrace(TAG, e);
            } finally {
                synchronized (this) {
                    // Runs whether or not sending succeeded, so entries queued during the upload
                    // wait for the next one.
                    mLogCaches.addAll(mUploadingLogCaches);
                    mUploadingLogCaches.clear();
                }
            }
        }
        synchronized (this) {
            isOnUploading = false;
        }
    }
}
