/*
 * Sends batches of JSON log strings to a log server by HTTP POST. init must come first, since
 * submit reads the context and address it stores. For HTTPS, submit installs a socket factory that
 * trusts only three certificates bundled as assets plus any file in the app's files/cert
 * directory; that factory is built once and cached for later calls. Batches of more than 10
 * entries go gzip-compressed as a raw JSON array, smaller ones as a URL-encoded form field, and
 * any 2xx status counts as success.
 */
package com.ez.dclog;

import android.content.Context;
import android.text.TextUtils;

import com.ez.baselib.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * http 提交数据
 */
class EZDcLogHttpHelper {

    private final static String TAG = "EZDcLog-HttpHelper";

    /**
     * Milliseconds, applied separately to connecting and to reading, so one submit can wait on
     * each in turn.
     */
    private final static int TIMEOUT = 20000;

    /**
     * Creates files/cert when missing so listing it yields an array rather than null; every file
     * inside, whatever its name, is later read as a certificate.
     */
    public static File[] getLocalCert(Context context) {
        File certLocalPath = new File(context.getFilesDir(), "cert");
        if (!certLocalPath.exists()) {
            certLocalPath.mkdirs();
        }
        return certLocalPath.listFiles();
    }

    /**
     * 日志服务器地址
     */
    private String logServer;

    private Context context;

    /**
     * 初始化，设置日志服务器地址
     */
    public void init(Context context, String serverAddress) {
        this.context = context;
        logServer = serverAddress;
        // Example: .../statistics.do becomes .../multistatistics.do, while an address already
        // ending in multistatistics.do also contains statistics.do and is skipped, so it does not
        // turn into multimultistatistics.do.
        if (logServer.contains("statistics.do") && !logServer.contains("multistatistics.do")) {
            logServer = logServer.replace("statistics.do", "multistatistics.do");
        }
    }

    /**
     * 根据体量大小发送到指定服务器post
     */
    public boolean submit(List<String> jsons) {
        boolean result = false;
        // A null or empty list returns false without opening a connection.
        if (jsons != null && jsons.size() != 0) {
            HttpURLConnection urlConnection = null;
            BufferedOutputStream os = null;
            //提交多条日志
            try {
                String url = getLogApi();
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setConnectTimeout(TIMEOUT);
                urlConnection.setReadTimeout(TIMEOUT);
                // Plain http URLs skip this; if building the factory fails it returns null, and
                // the platform's default trust stays in place.
                if (urlConnection instanceof HttpsURLConnection) {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                    SSLSocketFactory sslSocketFactory = createSSLSocketFactoryByCert(context);
                    if (sslSocketFactory != null) {
                        // This second call returns the cached field set by the first, so no new
                        // factory is built.
                        httpsURLConnection.setSSLSocketFactory(createSSLSocketFactoryByCert(context));
                    }
                }
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Charset", "UTF-8");
                int count = 0;
                //如果jsons的日志大于10条，就需要压缩传输。否则采取非压缩传输
                if (jsons.size() > 10) {
                    urlConnection.setRequestProperty("Content-Type", "multipart/form-data");
                    urlConnection.setRequestProperty("Content-Encoding", "gzip");
                    urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                    // Closing os, not just flushing it, is what finishes the gzip stream and
                    // writes its trailer; before that the compressed body is incomplete.
                    os = new BufferedOutputStream(new GZIPOutputStream(urlConnection.getOutputStream()));
                    os.write('[');
                    for (String json : jsons) {
                        if (count > 0) {
                            os.write(',');
                        }
                        os.write(json.getBytes());
                        count++;
                    }
                    os.write(']');
                } else {
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    os = new BufferedOutputStream(urlConnection.getOutputStream());
                    // Here the array is sent as the value of the json_logs form field, each entry
                    // URL-encoded.
                    os.write("json_logs=".getBytes());
                    os.write('[');
                    for (String json : jsons) {
                        if (count > 0) {
                            os.write(',');
                        }
                        // Only the entries are encoded, while brackets and commas go out raw:
                        // {"a":1} is sent as %7B%22a%22%3A1%7D between a literal [ and ].
                        os.write(URLEncoder.encode(json, "UTF-8").getBytes());
                        count++;
                    }
                    os.write(']');
                }
                os.flush();
                os.close();
                // Cleared so the finally block does not close the stream a second time.
                os = null;
                // getResponseCode sends the request and waits; code / 100 == 2 accepts 200 to 299,
                // so 204 gives true and 304 gives false.
                int code = urlConnection.getResponseCode();
                LogUtil.d(TAG, "上传日志 http result code > " + code);
                result = (code / 100 == 2);
            } catch (Exception e) {
                LogUtil.e(TAG, "上传日志 失败：" + e.getMessage());
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ex) {
                        LogUtil.e(TAG, "上传日志 失败 finally：" + ex.getMessage());
                    }
                }
                if (urlConnection != null) {
                    try {
                        // For an error status getInputStream throws an IOException, which is only
                        // logged; disconnect runs in either case.
                        InputStream is = urlConnection.getInputStream();
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException ex) {
                        LogUtil.e(TAG, "上传日志 关闭IO失败：" + ex.getMessage());
                    }
                    urlConnection.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Set only after a successful build, so a failed build leaves it null and the next call tries
     * again.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * 根据证书 获取到 SSLSocketFactory
     */
    public SSLSocketFactory createSSLSocketFactoryByCert(Context context) {
        if (sslSocketFactory == null) {
            File[] localCerts = getLocalCert(context);
            // All three must exist in assets; if one cannot be opened, the outer catch returns
            // null for the whole factory.
            String[] embedCertNames = new String[]{"entrust_ca.cer", "entrust_2048_ca.cer", "entrust_g2.crt"};
            // Embedded certificates fill the first slots and local files follow: with 2 local
            // files the array has 5 slots, assets at 0 to 2 and files at 3 and 4.
            InputStream[] certificates = new InputStream[embedCertNames.length + (localCerts == null ? 0 : localCerts.length)];
            try {
                for (int i = 0; i < embedCertNames.length; i++) {
                    certificates[i] = context.getAssets().open(embedCertNames[i]);
                }
                if (localCerts != null) {
                    for (int j = 0; j < localCerts.length; j++) {
                        certificates[embedCertNames.length + j] = new FileInputStream(localCerts[j]);
                    }
                }

                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null);
                for (int i = 0; i < certificates.length; i++) {
                    InputStream certificate = certificates[i];
                    try {
                        String certificateAlias = Integer.toString(i);
                        // The slot index is the alias; a stream that does not parse is logged and
                        // skipped, while the rest are still added.
                        keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.getMessage());
                    } finally {
                        if (certificate != null) {
                            try {
                                certificate.close();
                            } catch (Exception ex) {
                                LogUtil.w(TAG, ex.getMessage());
                            }
                        }
                    }
                    certificates[i] = null;
                }

                SSLContext sslContext = SSLContext.getInstance("TLS");
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Trust comes only from this keystore, so a server whose chain does not end in one
                // of these certificates fails the handshake and submit returns false.
                trustManagerFactory.init(keyStore);
                sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();

            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
                return null;
            } finally {
                // Closes streams left open when an exception stopped the work early, such as asset
                // slots opened before a later one failed.
                for (InputStream certificate : certificates) {
                    if (certificate != null) {
                        try {
                            certificate.close();
                        } catch (Exception ex) {
                            LogUtil.w(TAG, ex.getMessage());
                        }
                    }
                }
            }
        }
        return sslSocketFactory;
    }


    /**
     * A null or empty address, as before init has run, falls back to the fixed endpoint below.
     */
    private String getLogApi() {
        if (TextUtils.isEmpty(logServer)) {
            return "https://log.dclog.example/multistatistics.do";
        }
        // A full endpoint, as init leaves one, is used as it is; a bare address gets the path.
        return logServer.contains("multistatistics.do") ? logServer : logServer + "/multistatistics.do";
    }

}
