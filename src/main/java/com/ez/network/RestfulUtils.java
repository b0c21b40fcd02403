/*
 * Sends blocking HTTP GET and form POST requests through one shared OkHttpClient and hands the
 * reply text to a BaseResponse for parsing. init must run once with a Context before getInstance
 * returns a usable object. Relative URLs are prefixed with the host stored for that Context.
 * Object-based parameters and headers are flattened to name/value maps through ReflectionUtils
 * before the request is built. Failures are reported as BaseException codes: 200000 plus the HTTP
 * status for non-2xx replies, 200001 for unparsable JSON, and 300009 to 300012 for transport
 * errors.
 */
package com.ez.network;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ez.baselib.utils.AppSpUtils;
import com.ez.baselib.utils.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class RestfulUtils {

    /**
     * Returns null until init has been called.
     */
    public static RestfulUtils getInstance() {
        return mHttpUtils;
    }

    public static final String TAG = "EZRTC";
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    private static final int RESPONSE_TIMEOUT = 30 * 1000;

    /**
     * Built once in the constructor and then reused by every request, so all calls share the same
     * 30 second connect and read timeouts.
     */
    private OkHttpClient mCurrentHttpClient;
    private Context mContext;

    /**
     * Holds the Context passed to init for the life of the process, and the lint warning about
     * that is silenced.
     */
    @SuppressLint("StaticFieldLeak")
    private static RestfulUtils mHttpUtils = null;

    private RestfulUtils(Context context) {
        mContext = context;
        mCurrentHttpClient = getClient();
    }

    private OkHttpClient getClient() {
        // This guard makes repeated calls return the same client. In the constructor the field is
        // still null, so the client is built there.
        if (null != mCurrentHttpClient) {
            return mCurrentHttpClient;
        }

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(RESPONSE_TIMEOUT, TimeUnit.MILLISECONDS);

        return builder.build();
    }

    public Object postData(List<NameValuePair> params, String url, BaseResponse response)
            throws BaseException {
        return postData(params, url, response, false);
    }

    public Object postDataDirectUrl(List<NameValuePair> params, String url,
                                    BaseResponse response)
            throws BaseException {
        return postData(params, url, response, true);
    }

    /**
     * Copies the pairs into a HashMap, so a repeated name keeps only its last value and form field
     * order follows hash order, not list order. No headers are sent.
     */
    private Object postData(List<NameValuePair> params, String url, BaseResponse response,
                            boolean bDirectUrl)
            throws BaseException {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        for (NameValuePair param : params) {
            paramMap.put(param.getName(), param.getValue());
        }

        return post(null, paramMap, url, response, bDirectUrl);
    }

    /**
     * A JSONException from the parser becomes error 200001, while a BaseException thrown by the
     * parser passes through unchanged.
     */
    public static Object parse(String response, BaseResponse baseResponse)
            throws BaseException {
        try {
            return baseResponse.parse(response);
        } catch (JSONException e) {
            throw new BaseException(200001);
        }
    }

    public Object post(BaseInfo params, String url,
                       BaseResponse response) throws BaseException {
        return post(null, params, url, response, false);
    }

    /**
     * Flattens both info objects via ReflectionUtils. Headers may be null, but params is converted
     * whether or not it is null.
     */
    public Object post(HeaderInfo headers,
                       BaseInfo params, String url, BaseResponse response, boolean bDirectUrl)
            throws BaseException {
        Map<String, Object> headerMap = new HashMap<String, Object>();
        if (null != headers) {
            List<ReflectionUtils.NameObjectParam> lstPairs = ReflectionUtils
                    .convObjectToParams(headers);
            for (ReflectionUtils.NameObjectParam pair : lstPairs) {
                headerMap.put(pair.name, pair.object);
            }
        }

        Map<String, Object> paramMap = new HashMap<String, Object>();
        List<ReflectionUtils.NameObjectParam> lstPairs = ReflectionUtils
                .convObjectToParams(params);
        for (ReflectionUtils.NameObjectParam pair : lstPairs) {
            paramMap.put(pair.name, pair.object);
        }

        return post(headerMap, paramMap, url, response, bDirectUrl);
    }

    /**
     * Blocks the calling thread until the reply arrives or a timeout fires.
     */
    public Object post(Map<String, Object> headers,
                       Map<String, Object> params, String url, BaseResponse response, boolean bDirectUrl)
            throws BaseException {
        OkHttpClient httpClient = getClient();
        String strUrl;
        // With bDirectUrl false, url is a path appended to the stored host, so host "H" and
        // "/login" give "H/login". With true, url is used as given.
        if (!bDirectUrl) {
            strUrl = AppSpUtils.getHost(mContext) + url;
        } else {
            strUrl = url;
        }
        try {
            LogUtil.i(TAG, "Request  >>>  " + strUrl + "\nheaderMap:" + headers
                    + "\nparamMap:" + params);

            Request.Builder builder = new Request.Builder().url(strUrl);

            if (null != headers) {
                for (String name : headers.keySet()) {
                    // header() replaces any earlier value for the same name. Values go through
                    // String.valueOf, so a null becomes the text "null".
                    builder.header(name, String.valueOf(headers.get(name)));
                }
            }

            FormBody.Builder bodyBuilder = new FormBody.Builder();
            // A null params map throws NullPointerException here, which the catch below turns into
            // 300009. An empty map still sends a POST with an empty form body.
            for (String name : params.keySet()) {
                bodyBuilder.add(name, String.valueOf(params.get(name)));
            }

            builder.post(bodyBuilder.build());

            Response serverResponse = httpClient.newCall(builder.build()).execute();

            // Placeholder text that is logged and parsed when the reply has no body.
            String result = "fail to get response from server!";

            if (serverResponse.body() != null) {
                result = serverResponse.body().string();
            }
            LogUtil.i(TAG, "Response <<<  " + strUrl + "\n" + result);

            // Checked after logging so that failed replies still appear in the log, and HTTP 404,
            // for example, gives error 200404. BaseException extends Throwable, not Exception, so
            // the catch below does not intercept it.
            if (!serverResponse.isSuccessful()) {
                throw new BaseException(200000 + serverResponse.code());
            }

            return parse(result, response);
        } catch (RuntimeException | OutOfMemoryError | IOException e) {
            e.printStackTrace();
            if (e instanceof SSLHandshakeException) {
                throw new BaseException(300010);
            } else if (e instanceof UnknownHostException) {
                throw new BaseException(300011);
            } else if (e instanceof SocketTimeoutException) {
                throw new BaseException(300012);
            } else {
                throw new BaseException(300009);
            }
        }
    }

    /**
     * Unlike post, this always prefixes the stored host and sends params as URL query parameters
     * rather than as a form body.
     */
    public Object get(String url, HeaderInfo headers,
                      BaseInfo params, BaseResponse response)
            throws BaseException {
        OkHttpClient httpClient = getClient();

        String strUrl = AppSpUtils.getHost(mContext) + url;

        try {
            Request.Builder builderHttpReq = new Request.Builder();
            // HttpUrl.parse yields null for a malformed URL. The resulting NullPointerException
            // lands in the catch and becomes 300009.
            HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(strUrl).newBuilder();
            if (null != params) {

                List<ReflectionUtils.NameObjectParam> lstPairs = ReflectionUtils
                        .convObjectToParams(params);
                for (ReflectionUtils.NameObjectParam pair : lstPairs) {
                    httpUrlBuilder.addQueryParameter(pair.name, String.valueOf(pair.object));
                }

            }
            builderHttpReq.url(httpUrlBuilder.build()).get();


            Headers.Builder builderHeader = new Headers.Builder();
            if (null != headers) {
                List<ReflectionUtils.NameObjectParam> lstPairs = ReflectionUtils
                        .convObjectToParams(headers);
                for (ReflectionUtils.NameObjectParam pair : lstPairs) {
                    // add() keeps duplicates, so a repeated name is sent as several header lines,
                    // unlike header() in post.
                    builderHeader.add(pair.name, String.valueOf(pair.object));
                }

            }

            // Sets the request's whole header set at once, and with no HeaderInfo this set is
            // empty.
            builderHttpReq.headers(builderHeader.build());

            LogUtil.i(TAG, "Request  >>>  " + httpUrlBuilder.build());

            Response serverResponse = httpClient.newCall(builderHttpReq.build()).execute();

            String result = "fail to get response from server!";

            if (serverResponse.body() != null) {
                result = serverResponse.body().string();
            }
            LogUtil.i(TAG, "Response <<<  " + strUrl + "\n" + result);


            if (!serverResponse.isSuccessful()) {
                throw new BaseException(200000 + serverResponse.code());
            }

            return parse(result, response);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof SSLHandshakeException) {
                throw new BaseException(300010);
            } else if (e instanceof UnknownHostException) {
                throw new BaseException(300011);
            } else if (e instanceof SocketTimeoutException) {
                throw new BaseException(300012);
            } else {
                throw new BaseException(300009);
            }
        }
    }


    /**
     * Plain GET of a host-relative url with no headers or query parameters. Errors are mapped the
     * same way as in the other get.
     */
    public Object get(String url, BaseResponse response, boolean bCheckError)
            throws BaseException {
        OkHttpClient httpClient = getClient();
        String strUrl = AppSpUtils.getHost(mContext) + url;

        try {

            Request.Builder builder = new Request.Builder().url(strUrl).get();

            Response serverResponse = httpClient.newCall(builder.build()).execute();

            String result = "fail to get response from server!";

            if (serverResponse.body() != null) {
                result = serverResponse.body().string();
            }
            LogUtil.i(TAG, "Response <<<  " + strUrl + "\n" + result);

            if (!serverResponse.isSuccessful()) {
                throw new BaseException(200000 + serverResponse.code());
            }

            return parse(result, response);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof SSLHandshakeException) {
                throw new BaseException(300010);
            } else if (e instanceof UnknownHostException) {
                throw new BaseException(300011);
            } else if (e instanceof SocketTimeoutException) {
                throw new BaseException(300012);
            } else {
                throw new BaseException(300009);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. Later calls ignore
     * their Context, so the first Context passed stays in use.
     */
    public static synchronized void init(Context context) {
        if (null == mHttpUtils) {
            mHttpUtils = new RestfulUtils(context);
        }
    }
}
