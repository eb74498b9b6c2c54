/*
 * Collects failed download requests, counts the relevant ones and switches CDN endpoints when
 * failures pile up. Callers feed errors through enqueueError into a bounded queue, and a worker
 * thread started by the constructor drains it into handleError. After ten counted errors inside
 * one reset window, handleError tries the next unused bundled endpoint, then a backup list
 * downloaded once from the bundled endpoints, then a fresh User-Agent with the bundled list
 * cleared for reuse. If all of those fail, it reports total failure and releases. A repeating
 * timer on the main looper zeroes the error count every 30 seconds.
 */
package com.prilaren.cdn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.prilaren.feedback.http.HttpClient;
import com.prilaren.feedback.http.HttpException;
import com.prilaren.googleanalysis.AnalysisTracker;
import com.prilaren.utils.AppContext;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.JsonUtils;
import com.prilaren.utils.RegionUtils;

import java.io.IOException;
import java.net.HttpRetryException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 管理下载的控制器
 * 功能:
 * 1 切换User-Agent,屏蔽Okhttp
 * 2 切换CDN
 * 3 错误日志记录
 *
 */
class CdnDownloader {

    private static final String logTag = CdnDownloader.class.getName();
    /**
     * When true, switchCdnOrFail strips the " okhttp" token from the regenerated agent.
     */
    private static boolean uaHasOkHttp = false;
    /**
     * When true, fetchDoJson requests do_test.json instead of do.json.
     */
    private static boolean useTestJson = false;

    /**
     * Bundled endpoint list, filled lazily by loadAdCdns; after any call to that method it is
     * non-null, possibly empty.
     */
    private List<CdnEndpoint> adCdns;
    /**
     * Set only by the first fetchDoJson response that parses to a non-empty list.
     */
    private List<CdnEndpoint> backupCdns;
    /**
     * Endpoints already switched to, from both lists; an endpoint is added as soon as it is
     * chosen, and the list is cleared when the User-Agent is switched so every endpoint can be
     * tried again.
     */
    private List<CdnEndpoint> failedCdns = new ArrayList<>();

    /**
     * Written from HTTP callbacks, hence volatile; once true, later do.json responses are ignored.
     */
    private volatile boolean backupLoaded = false;
    private String userAgent;

    /**
     * Marks the last stage: a further switchCdnOrFail call ends in the failure callback instead of
     * another User-Agent switch.
     */
    private boolean usingFallbackUa = false;
    /**
     * Once set, handleError returns early, so the failure callback fires at most once.
     */
    private boolean dialogShown = false;
    /**
     * Guards fetchDoJson so the backup list is requested only on the first exhaustion of the
     * bundled list.
     */
    private boolean jsonOriginFetched = false;
    /**
     * countLock guards errorCount, backupLock guards backupFailCount, and queueLock wraps take and
     * the clears of errorQueue.
     */
    private final Object countLock = new Object();
    private final Object backupLock = new Object();
    private final Object queueLock = new Object();
    /**
     * 错误次数累计
     */
    private volatile int errorCount = 0;
    /**
     * do.json 下载失败的次数
     */
    private volatile int backupFailCount = 0;
    /**
     * Only numbers debug log lines.
     */
    private int logCount = 0;
    /**
     * 定时重置错误计数的计时器
     */
    private CountDownTimer resetTimer;
    /**
     * Called from the worker thread, because handleError runs there.
     */
    private CdnListener listener;

    /**
     * Created lazily on the main looper so timer creation and cancellation run on one thread in
     * posting order.
     */
    private Handler mainHandler;
    /**
     * 异常队列
     */
    private LinkedBlockingQueue<ErrorRecord> errorQueue;
    /**
     * 处理队列的线程
     */
    private Thread workerThread;
    /**
     * Checked by the worker before and after each take; set only by release.
     */
    private volatile boolean released;

    /**
     * errorQueue must exist before startWorker, because the worker calls take on it at once. Its
     * capacity of 30 caps pending records.
     */
    CdnDownloader() {
        loadAdCdns();
        generateUserAgent();
        startResetTimer();
        errorQueue = new LinkedBlockingQueue<>(30);
        startWorker();
    }

    /**
     * Guard against starting a second worker thread.
     */
    private void startWorker() {
        if (workerThread != null) return;

        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (released) {
                        break;
                    }
                    ErrorRecord errorRecord = null;
                    try {
                        // take blocks while holding queueLock. The clears under the same lock in
                        // the switch methods run on this same thread, inside handleError, after
                        // take has returned.
                        synchronized (queueLock) {
                            errorRecord = errorQueue.take();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // release can happen while take is blocked, so the record that unblocks it is
                    // dropped. release does not interrupt the thread, so a worker blocked in take
                    // exits only after one more record arrives.
                    if (released) {
                        break;
                    }

                    if (errorRecord != null){
                        handleError(errorRecord.exception, errorRecord.errorCode,errorRecord.url);
                    }
                }
                Log.e(logTag, "thread Stop...");
            }
        });

        workerThread.start();
    }

    /**
     * Only errors whose URL contains one of the four CdnManager URLs are counted; a null or empty
     * URL skips this filter and is counted. Example: a SocketTimeoutException with code 0 becomes
     * 10002 and counts. An unmapped IOException becomes -1 and is ignored, as are 404 and 2xx
     * codes and every error while offline.
     */
    private void handleError(IOException exception, int errorCode, String url) {
        if (!TextUtils.isEmpty(url) && !url.contains(CdnManager.getInstance().getSelfDispatchUrl())
                && !url.contains(CdnManager.getInstance().getOtherDispatchUrl())
                && !url.contains(CdnManager.getInstance().getSelfSrcUrl())
                && !url.contains(CdnManager.getInstance().getOtherSrcUrl())) {
            return;
        }
        if (exception != null && errorCode <= 0) {
            errorCode = toErrorCode(exception);
        }

        if (!isNetworkConnected() || errorCode == 404 || errorCode < 0 || (errorCode >= 200 && errorCode < 300)) return;
        if (dialogShown) return;
        if (CdnManager.logEnabled)Log.e(logTag, "count:" + (logCount++) + "--errorCode:" + errorCode);

        synchronized (countLock) {
            errorCount++;
        }

        // errorCount is not reset on the paths that neither switch nor fail, so every later error
        // re-enters here until the timer tick zeroes it.
        if (errorCount >= 10) {
            boolean switched = switchToLocalCdn();
            if (switched) {
                // Restarting the timer gives the new endpoint a full 30-second window.
                startResetTimer();
                return;
            }
            // 本地缓存无可用,或者全部使用过,启用线上备用
            if (backupCdns == null || backupCdns.isEmpty()) {
                // 从线上下载do.json
                if (!jsonOriginFetched) {
                    // The requests are asynchronous, so this round switches nothing; once
                    // backupCdns is filled, later rounds take the switchToBackupCdn branch.
                    fetchDoJson();
                } else {
                    // 已下载过do.json,仍无可用
                    if (backupFailCount >= adCdns.size()) {
                        if (CdnManager.logEnabled)Log.e(logTag, "所有源服务下载本应用备份do.json失败");
                        switchCdnOrFail();
                    }
                }
            } else {
                // 本地备用都已使用过
                if (!switchToBackupCdn()) {
                    switchCdnOrFail();
                } else {
                    startResetTimer();
                }
            }
        }
    }

    /**
     * SocketException is tested first, so its subclasses also map to 10001. Codes above 10000 pass
     * handleError's filter, while -1 makes it drop the error.
     */
    private int toErrorCode(IOException exception) {
        if (exception instanceof SocketException) {
            return 10001;
        } else if (exception instanceof SocketTimeoutException) {
            return 10002;
        } else if (exception instanceof UnknownServiceException) {
            return 10003;
        } else if (exception instanceof HttpRetryException) {
            return 10004;
        } else if (exception instanceof ProtocolException) {
            return 10005;
        }
        return -1;
    }

    // 进入此方法前,错误次数已经大于10次且本地已经使用过包中携带的cdn,并且线上获取的cdn也已经使用.
    private void switchCdnOrFail() {
        // 已经更换过ua但仍出错,进行弹窗提示
        if (!usingFallbackUa) {
            // 切换ua
            synchronized (countLock) {
                // Starts the second pass. The failed list is cleared, but backupCdns and
                // jsonOriginFetched are kept, so the next rounds cycle the bundled list, then any
                // loaded backups, and then reach the failure branch.
                errorCount = 0;
            }
            generateUserAgent();
            if (uaHasOkHttp) {
                // generateUserAgent appends " okhttp" when logging is enabled, so that token is
                // removed here.
                userAgent = userAgent.replace(" okhttp", "");
            }
            failedCdns.clear();
            usingFallbackUa = true;
            if (CdnManager.logEnabled)Log.e(logTag, "切换User-Agent:" + userAgent);
        } else {
            AnalysisTracker.logEvent("DownloadError_popup");
            cancelResetTimer();
            dialogShown = true;
            if (CdnManager.logEnabled)Log.e(logTag, "所有CDN服务失败，请弹窗");
            // 弹窗
            if (listener != null) {
                listener.onAllCdnFailed();
            }
            // Stops the worker and drops pending records; nothing restarts them in this class.
            release();
        }
    }

    // 每0.5分钟重置一次错误计数
    private void startResetTimer() {
        // A fresh timer replaces any existing one, and cancelling and creating it in one posted
        // task keeps at most one timer running.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelResetTimer();
                // With a duration of Long.MAX_VALUE, onFinish is effectively never reached; only
                // onTick matters.
                resetTimer = new CountDownTimer(Long.MAX_VALUE, 30 * 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        synchronized (countLock) {
                            errorCount = 0;
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                resetTimer.start();
            }
        });
    }

    /**
     * Posted rather than run directly, so it executes after any earlier posted start on the main
     * looper.
     */
    private void cancelResetTimer() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resetTimer != null) {
                    resetTimer.cancel();
                    resetTimer = null;
                }
            }
        });
    }

    /**
     * A random 32-hex-character UUID followed by a fixed product token, giving each instance a
     * different agent.
     */
    private void generateUserAgent() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        userAgent = uuid + " Xiaochaihu/1.0.20201228";
        if (CdnManager.logEnabled) {
            userAgent = userAgent + " okhttp";
        }
    }

    // 切换到包内 CDN 列表中尚未使用过的源
    private boolean switchToLocalCdn() {
        List<CdnEndpoint> cdns = loadAdCdns();
        if (cdns == null) return false;

        for (CdnEndpoint endpoint : loadAdCdns()) {
            if (!failedCdns.contains(endpoint)) {
                failedCdns.add(endpoint);
                AnalysisTracker.logEvent("DownloadError_transCDN_" + endpoint.name);
                if (CdnManager.logEnabled)Log.e(logTag, "切换本地CDN：" + endpoint.srcUrl);

                synchronized (countLock) {
                    errorCount = 0;
                }

                synchronized (queueLock) {
                    errorQueue.clear();
                }
                if (CdnManager.logEnabled)Log.e(logTag, "清除队列：" + errorQueue.size());

                if (listener != null) {
                    listener.onCdnSwitched(endpoint);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 线上备用是否还有可用的源
     */
    private boolean switchToBackupCdn() {
        if (backupCdns == null || backupCdns.isEmpty()) return false;

        for (CdnEndpoint endpoint : backupCdns) {
            if (!failedCdns.contains(endpoint)) {
                failedCdns.add(endpoint);
                if (CdnManager.logEnabled)Log.e(logTag, "切换本地线上备份CDN：" + endpoint.srcUrl);

                synchronized (countLock) {
                    errorCount = 0;
                }

                synchronized (queueLock) {
                    errorQueue.clear();
                }
                if (CdnManager.logEnabled)Log.e(logTag, "清除队列：" + errorQueue.size());

                if (listener != null) {
                    listener.onCdnSwitched(endpoint);
                }
                return true;
            }
        }
        return false;
    }

    // 从各源服务下载线上备份的do.json
    private void fetchDoJson() {
        AnalysisTracker.logEvent("DownloadError_jsonorigin");
        jsonOriginFetched = true;
        List<CdnEndpoint> adCdns = loadAdCdns();
        for (CdnEndpoint cdn : adCdns) {
            if (cdn != null) {
                String doUrl = cdn.dispatchUrl + CdnManager.getInstance().getSelfResName() + "/gzy/do.json?v=" + System.currentTimeMillis();
                if (useTestJson) {
                    doUrl = cdn.dispatchUrl + CdnManager.getInstance().getSelfResName() + "/gzy/do_test.json?v=" + System.currentTimeMillis();
                }
                HttpClient.getInstance().get(doUrl, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The first response that parses to a non-empty list wins. Later responses
                        // are ignored once backupLoaded is set.
                        if (!TextUtils.isEmpty(response) && !backupLoaded) {
                            // A response that fails to parse or parses to an empty list counts as
                            // a failure, just like onError.
                            List<CdnEndpoint> parsed = JsonUtils.readValue(response, ArrayList.class, CdnEndpoint.class);
                            if (parsed != null && !parsed.isEmpty()) {
                                backupCdns = parsed;
                                backupLoaded = true;
                                if (CdnManager.logEnabled)Log.e(logTag, "do.json下载成功");
                            } else {
                                synchronized (backupLock) {
                                    backupFailCount++;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(HttpException e, String strMsg) {
                        if (CdnManager.logEnabled)Log.e(logTag, "do.json下载失败");
                        synchronized (backupLock) {
                            backupFailCount++;
                        }
                    }
                });
            }
        }
    }

    /**
     * Reloads from the asset whenever the cached list is null or empty. With logging enabled,
     * ad_test.json is parsed instead. A parse result of null becomes an empty list, so callers can
     * always iterate.
     */
    private List<CdnEndpoint> loadAdCdns() {
        if (adCdns == null || adCdns.isEmpty()) {
            String adJsonStr = EncryptShaderUtil.instance.getShaderStringFromAsset("ad.json");
            if (!CdnManager.logEnabled)
                adCdns = JsonUtils.readValue(adJsonStr, ArrayList.class, CdnEndpoint.class);
            else
                adCdns = JsonUtils.readValue(EncryptShaderUtil.instance.getShaderStringFromAsset("ad_test.json"), ArrayList.class, CdnEndpoint.class);
        }
        if (adCdns == null) adCdns = new ArrayList<>();
        return adCdns;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means the error is not counted at all.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Stops the worker and empties the queue; enqueueError can still add records, but the worker
     * drops them.
     */
    private void release() {
        if (CdnManager.logEnabled)Log.e(logTag, "release...");
        released = true;
        errorQueue.clear();
        if (CdnManager.logEnabled)Log.e(logTag, "release...,size:" + errorQueue.size());
    }

    CdnEndpoint findCdnByName(String endpointName) {
        // An empty or null name defaults to "gzy". A linear search returns the first bundled
        // endpoint whose name matches exactly.
        if (TextUtils.isEmpty(endpointName)) {
            endpointName = "gzy";
        }
        List<CdnEndpoint> cdns = loadAdCdns();
        for (CdnEndpoint endpoint : cdns) {
            if (endpointName.equals(endpoint.name)) {
                return endpoint;
            }
        }

        // No match: the region or language check picks ALIYUN, otherwise PRIMARY (gzy).
        return RegionUtils.isTargetRegion() || RegionUtils.isTargetLanguage() ? CdnEndpoint.ALIYUN : CdnEndpoint.PRIMARY;
    }

    /**
     * Generated lazily in case no agent was created yet.
     */
    String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            generateUserAgent();
        }
        return userAgent;
    }

    void setListener(CdnListener listener) {
        this.listener = listener;
    }

    /**
     * offer does not block: when 30 records are pending, it returns false and the record is
     * dropped, so callers on network threads never wait.
     */
    void enqueueError(IOException exception, int errorCode, String url) {
        try {
            ErrorRecord errorRecord = new ErrorRecord(exception, errorCode, url);
            errorQueue.offer(errorRecord);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Both callbacks run on the worker thread. onAllCdnFailed fires at most once, because
     * dialogShown and release stop further handling.
     */
    interface CdnListener {

        void onCdnSwitched(CdnEndpoint endpoint);

        void onAllCdnFailed();
    }
}
