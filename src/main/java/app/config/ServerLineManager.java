/*
 * Times one POST to each of four server base URLs and tells every waiting callback which index
 * answered successfully fastest, or that none did. startTest resets shared state, arms a
 * five-second main-thread timer and fires testLine for indices 0 to 3; each outcome reaches
 * onLineFinished, which records one cost per line. finishTest runs once per run, when all four
 * lines have reported or the timer fires, picks the smallest non-negative cost, cancels pending
 * calls and notifies. Each asynchronous step carries the generation it started under and stops if
 * that has moved on; shared arrays and lists are guarded by lock.
 */
package app.config;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.util.StringUtils;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ServerLineManager {
//网络测速服务类
    private static final String TAG = "ServerLineManager";
    /**
     * Number of server lines raced; it sizes lineCosts and lineDone, and indices 0 to 3 are the
     * only values onLineFinished accepts.
     */
    private static final int TOTAL_LINES = 4;
    /**
     * Test window in milliseconds; it delays the timer and is compared against elapsed times
     * already divided down from nanoseconds to milliseconds.
     */
    private static final long TEST_TIMEOUT = 5000L;
    /**
     * Volatile, so the double-checked lock in getInstance never hands out a partly built object.
     */
    public static volatile ServerLineManager instance;
    public final OkHttpClient httpClient;
    /**
     * True from a successful startTest until finishTest; while it is set, further startTest calls
     * only queue their callback.
     */
    public final AtomicBoolean testing = new AtomicBoolean(false);
    /**
     * Incremented by each started run; timers, requests and callbacks compare their captured value
     * with it to discard work from an earlier run.
     */
    public final AtomicInteger generation = new AtomicInteger(0);
    public final AtomicInteger finishedCount = new AtomicInteger(0);
    /**
     * Milliseconds per line for the current run; -1 marks a line that failed or has not reported,
     * and finishTest skips those.
     */
    public final long[] lineCosts = new long[TOTAL_LINES];
    /**
     * Guards against counting a line twice when more than one outcome arrives for it.
     */
    public final boolean[] lineDone = new boolean[TOTAL_LINES];
    /**
     * Calls still in flight, kept so finishTest can cancel them; each request removes itself when
     * it completes.
     */
    public final List<Call> calls = new ArrayList<>();
    /**
     * Callbacks waiting for the next result; the list is emptied each time a result is delivered.
     */
    public final List<LineTestCallback> callbacks = new ArrayList<>();
    public final Object lock = new Object();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * System.nanoTime() at the start of the run, used to reject responses that land after the
     * window.
     */
    public volatile long startTime = 0;
    /**
     * Set by the first finishTest of a run, so a racing timer and last-line completion notify only
     * once.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);

    public static ServerLineManager getInstance() {

        if (instance == null) {
            synchronized (ServerLineManager.class) {
                if (instance == null) {
                    instance = new ServerLineManager();
                }
            }
        }

        return instance;
    }

    /**
     * One attempt per line with five-second connect, read and write limits; retries are off, so a
     * failed connection is not tried again inside the measured time.
     */
    public ServerLineManager() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(5L, TimeUnit.SECONDS);
        builder.writeTimeout(5L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(false);

        httpClient = builder.build();
    }

    public final void startTest(LineTestCallback callback,
                          String account,
                          String token) {

        // The callback is queued before the testing check, so a caller arriving during a run gets
        // that run's result instead of starting another; a null callback is not queued.
        synchronized (lock) {

            if (callback != null) {

                callbacks.add(callback);

            }

        }

        // Only the caller that flips testing from false to true starts a run.
        if (!testing.compareAndSet(false, true)) {

            Log.e(TAG, "已经正在测速，不重复启动");
            return;

        }

        // The run's generation is captured here and passed to every timer, request and callback it
        // creates.
        final int gen = generation.incrementAndGet();

        Log.e(TAG,
                "================================");

        Log.e(TAG,
                "开始新的测速");

        Log.e(TAG,
                "generation = " + gen);

        // Counters and flags are reset before any request is sent, so a leftover finished flag or
        // count from the last run cannot end this one early.
        finishedCount.set(0);

        finished.set(false);

        startTime = System.nanoTime();

        synchronized (lock) {

            calls.clear();

            for (int i = 0; i < TOTAL_LINES; i++) {

                lineCosts[i] = -1;

                lineDone[i] = false;

            }

        }

        // The timer ends the run after TEST_TIMEOUT even if lines are still pending; it runs on
        // the main looper and skips itself if a newer run has begun or this run already finished.
        handler.postDelayed(
                new Runnable() {

                    @Override
                    public void run() {

                        if (gen != generation.get()) {

                            Log.e(TAG,
                                    "旧测速Timer忽略，generation="
                                            + gen
                                            + ", current="
                                            + generation.get());

                            return;

                        }

                        if (!testing.get()) {

                            return;

                        }

                        Log.e(TAG,
                                "测速窗口结束，generation="
                                        + gen);

                        finishTest(gen);

                    }

                },

                TEST_TIMEOUT
        );

        // Requests are enqueued asynchronously, so this loop returns quickly; lines without a
        // usable URL are reported as failed before it ends.
        for (int i = 0; i < TOTAL_LINES; i++) {

            testLine(
                    i,
                    account,
                    token,
                    gen
            );

        }

    }

    /**
     * The list is copied and cleared under lock and the callbacks run outside it, so new callbacks
     * can be queued while these run; an exception from one callback is logged and the rest still
     * run.
     */
    public final void notifySuccess(int line) {

        List<LineTestCallback> list;

        synchronized (lock) {

            list =
                    new ArrayList<>(
                            callbacks
                    );

            callbacks.clear();

        }

        for (int i = 0; i < list.size(); i++) {

            LineTestCallback cb =
                    list.get(i);

            if (cb != null) {

                try {

                    cb.onSuccess(
                            line
                    );

                } catch (Exception e) {

                    Log.e(TAG,
                            "callback error",
                            e);

                }

            }

        }

    }

    /**
     * Same snapshot-and-clear delivery as notifySuccess, signalling that no line had a usable
     * cost.
     */
    public final void notifyFailure() {

        List<LineTestCallback> list;

        synchronized (lock) {

            list =
                    new ArrayList<>(
                            callbacks
                    );

            callbacks.clear();

        }

        for (int i = 0; i < list.size(); i++) {

            LineTestCallback cb =
                    list.get(i);

            if (cb != null) {

                try {

                    cb.onFailure();

                } catch (Exception e) {

                    Log.e(TAG,
                            "callback error",
                            e);

                }

            }

        }

    }

    public final void testLine(
            final int line,
            final String account,
            final String token,
            final int gen) {

        // Stops before building anything if a newer run started in the meantime.
        if (gen != generation.get()) {

            Log.e(TAG,
                    "testLine忽略旧任务，line="
                            + line
                            + ", generation="
                            + gen);

            return;

        }

        String baseUrl;

        // startTest passes 0 to 3, so index 0 takes the default URL, 1 and 2 take fixed URLs, and
        // 3 takes the server URL from AppConfig.
        switch (line) {

            case 1:

                baseUrl = "https://eu.server-a.example";

                break;

            case 2:

                baseUrl = "https://eu.server-b.example";

                break;

            case 3:

                baseUrl = AppConfig.getInstance().getServerUrl();

                break;

            case 4:

            default:

                baseUrl = "https://mini.server-a.example";

                break;

        }

        String finalUrl;

        // A null or empty base URL, for example from AppConfig, leaves finalUrl null, and that
        // case is handled below.
        if (TextUtils.isEmpty(baseUrl)) {

            finalUrl = null;

        } else {

            String temp =
                    baseUrl.trim();

            // Loops until no trailing slash is left, so the base passed to concat never ends in a
            // slash.
            while (temp.endsWith("/")) {

                temp =
                        StringUtils.removeTail(
                                temp,
                                1,
                                0
                        );

            }

            finalUrl =
                    StringUtils.concat(
                            temp,
                            "/api/appapi"
                    );

        }

        // A line with no URL is recorded as failed (-1) at once, so the completion count can still
        // reach four.
        if (TextUtils.isEmpty(finalUrl)) {

            Log.e(TAG,
                    "线路 "
                            + line
                            + " URL为空");

            onLineFinished(
                    line,
                    -1,
                    gen
            );

            return;

        }

        Log.e(TAG,
                "测速线路 "
                        + line
                        + "："
                        + "，generation="
                        + gen);

        FormBody body;

        try {

            FormBody.Builder builder =
                    new FormBody.Builder();

            // The body always carries name=account; a null user or token is sent as an empty field
            // rather than omitted.
            builder.add(
                    "name",
                    "account"
            );

            builder.add("user", account == null ? "" : account);
            builder.add("token", token == null ? "" : token);

            body = builder.build();

        } catch (Exception e) {

            Log.e(TAG,
                    "线路 "
                            + line
                            + " 创建RequestBody失败",
                    e);

            onLineFinished(
                    line,
                    -1,
                    gen
            );

            return;

        }

        Request request;

        // Request.Builder.url throws on a malformed URL, which is caught here and recorded as a
        // failed line.
        try {

            Request.Builder builder =
                    new Request.Builder();

            builder.url(
                    finalUrl
            );

            builder.method(
                    "POST",
                    body
            );

            request =
                    builder.build();

        } catch (Exception e) {

            Log.e(TAG,
                    "线路 "
                            + line
                            + " URL无效："
                            + finalUrl,
                    e);

            onLineFinished(
                    line,
                    -1,
                    gen
            );

            return;

        }

        Call call =
                httpClient.newCall(
                        request
                );

        // Checked again under lock: if the run ended or moved on while this request was being
        // built, the call is cancelled without reporting, since that run no longer needs the line.
        synchronized (lock) {

            if (gen != generation.get()
                    || !testing.get()) {

                call.cancel();

                Log.e(TAG,
                        "Call创建后发现已经不是当前测速，取消，line="
                                + line);

                return;

            }

            // Registering the call lets cancelCalls abort it when the run finishes early.
            calls.add(call);

        }

        // Per-request start time, so cost covers only this request and its body download.
        final long start =
                System.nanoTime();

        call.enqueue(
                new Callback() {

                    @Override
                    public void onFailure(
                            Call call,
                            IOException e) {

                        // The call is removed before the generation check, so stale calls do not
                        // linger in the list.
                        removeCall(
                                call
                        );

                        if (gen != generation.get()) {

                            Log.e(TAG,
                                    "忽略旧测速失败回调："
                                            + "line="
                                            + line
                                            + ", generation="
                                            + gen
                                            + ", current="
                                            + generation.get());

                            return;

                        }

                        String reason =
                                e == null
                                        ? "unknown"
                                        : e.getClass()
                                        .getSimpleName();

                        Log.e(TAG,
                                "线路 "
                                        + line
                                        + " 请求失败，generation="
                                        + gen
                                        + "，原因="
                                        + reason);

                        // Calls cancelled by cancelCalls also arrive here; by then testing is
                        // false or the generation has moved on, so nothing is recorded for them.
                        onLineFinished(
                                line,
                                -1,
                                gen
                        );
                    }

                    @Override
                    public void onResponse(
                            Call call,
                            Response response) {

                        long cost = -1;

                        // Returning early from this try still runs the finally block, so a stale
                        // response is also closed and unregistered.
                        try {

                            if (gen != generation.get()) {

                                Log.e(TAG,
                                        "忽略旧测速Response："
                                                + "line="
                                                + line
                                                + ", generation="
                                                + gen
                                                + ", current="
                                                + generation.get());

                                return;

                            }

                            // 成功时读取响应体，内容不影响测速结果
                            if (response != null
                                    && response.isSuccessful()
                                    && response.body() != null) {

                                // string() reads the whole body, so the measured cost includes the
                                // download; the text itself is discarded.
                                TextUtils.isEmpty(
                                        response.body().string()
                                );

                            }

                            if (response != null
                                    && response.isSuccessful()) {

                                // Nanoseconds to milliseconds: 350,000,000 ns elapsed gives a cost
                                // of 350. A non-2xx response leaves cost at -1.
                                cost =
                                        (System.nanoTime()
                                                - start)
                                                / 1000000;

                            }

                        } catch (Exception e) {

                            Log.e(TAG,
                                    "线路 "
                                            + line
                                            + " 读取Response异常",
                                    e);

                        } finally {

                            try {

                                if (response != null) {

                                    response.close();

                                }

                            } catch (Exception ignored) {
                            }

                            removeCall(
                                    call
                            );

                        }

                        // The generation is checked again because the body read above may have
                        // taken long enough for a new run to start.
                        if (gen != generation.get()) {

                            Log.e(TAG,
                                    "Response处理完成后发现已是旧测速，丢弃："
                                            + "line="
                                            + line
                                            + ", generation="
                                            + gen);

                            return;

                        }

                        // Measured from the run's startTime rather than this request's start, so a
                        // response arriving more than five seconds into the whole run is reported
                        // as -1 even if its own cost is small.
                        long usedTime =
                                (System.nanoTime()
                                        - startTime)
                                        / 1000000;

                        if (usedTime > TEST_TIMEOUT) {

                            Log.e(TAG,
                                    "线路 "
                                            + line
                                            + " 返回太晚，忽略："
                                            + "cost="
                                            + cost
                                            + "ms, total="
                                            + usedTime
                                            + "ms");

                            onLineFinished(
                                    line,
                                    -1,
                                    gen
                            );

                            return;

                        }

                        if (cost > TEST_TIMEOUT) {

                            Log.e(TAG,
                                    "线路 "
                                            + line
                                            + " 超过测速窗口："
                                            + cost
                                            + "ms");

                            onLineFinished(
                                    line,
                                    -1,
                                    gen
                            );

                            return;

                        }

                        Log.e(TAG,
                                "线路 "
                                        + line
                                        + " 成功："
                                        + cost
                                        + " ms"
                                        + "，generation="
                                        + gen);

                        // Non-2xx responses also reach this point with cost -1, which finishTest
                        // skips.
                        onLineFinished(
                                line,
                                cost,
                                gen
                        );

                    }

                });

    }

    public final void onLineFinished(
            int line,
            long cost,
            int gen) {

        // The cheap checks run before taking the lock; the generation is checked again inside it
        // because another thread may start a new run in between.
        if (gen != generation.get()) {

            Log.e(TAG,
                    "onLineFinished忽略旧任务："
                            + "line="
                            + line
                            + ", generation="
                            + gen
                            + ", current="
                            + generation.get());

            return;

        }

        if (!testing.get()) {

            return;

        }

        // Indices outside 0 to 3 are ignored, so they never touch the arrays or the count.
        if (line < 0
                || line >= TOTAL_LINES) {

            return;

        }

        boolean finishNow =
                false;

        synchronized (lock) {

            if (gen != generation.get()) {

                return;

            }

            if (finished.get()) {

                return;

            }

            // A line is counted at most once per run, so finishedCount reaching TOTAL_LINES means
            // every line has reported.
            if (lineDone[line]) {

                Log.e(TAG,
                        "线路 "
                                + line
                                + " 已经处理过，忽略重复回调");

                return;

            }

            lineDone[line] =
                    true;

            lineCosts[line] =
                    cost;

            int count =
                    finishedCount
                            .incrementAndGet();

            Log.e(TAG,
                    "线路完成："
                            + line
                            + "，cost="
                            + cost
                            + "，完成数量="
                            + count
                            + "/"
                            + TOTAL_LINES
                            + "，generation="
                            + gen);

            // finishTest is called after leaving the lock, so callbacks do not run while it is
            // held.
            if (count
                    >= TOTAL_LINES) {

                finishNow =
                        true;

            }

        }

        if (finishNow) {

            Log.e(TAG,
                    "4条线路全部完成，立即结束测速");

            finishTest(
                    gen
            );

        }

    }

    public final void finishTest(int gen) {

        if (gen != generation.get()) {

            Log.e(TAG,
                    "finishTest忽略旧任务："
                            + gen
                            + "，current="
                            + generation.get());

            return;

        }

        // Only the first caller per run, timer or last line, gets past here; clearing testing
        // afterwards allows the next startTest.
        if (!finished.compareAndSet(
                false,
                true)) {

            return;

        }

        testing.set(
                false
        );

        // If a new run began right after testing was cleared, this one stops without notifying;
        // callbacks still queued are then answered by the new run.
        if (gen != generation.get()) {

            return;

        }

        int best =
                -1;

        long bestCost =
                Long.MAX_VALUE;

        synchronized (lock) {

            for (int i = 0;
                 i < TOTAL_LINES;
                 i++) {

                long cost =
                        lineCosts[i];

                Log.e(TAG,
                        "测速结果："
                                + "line="
                                + i
                                + ", cost="
                                + cost);

                // Failed lines are skipped, and the strict comparison keeps the lower index on a
                // tie: costs -1, 420, 180, 180 give best 2 at 180 ms.
                if (cost < 0) {

                    continue;

                }

                if (cost < bestCost) {

                    bestCost =
                            cost;

                    best =
                            i;

                }

            }

        }

        // Cancels lines still pending when the timer ended the run; their failure callbacks then
        // see testing false and are ignored.
        cancelCalls();

        if (best >= 0) {

            Log.e(TAG,
                    "================================");

            Log.e(TAG,
                    "测速完成");

            Log.e(TAG,
                    "generation = "
                            + gen);

            Log.e(TAG,
                    "最快线路 = "
                            + best);

            Log.e(TAG,
                    "最快耗时 = "
                            + bestCost
                            + " ms");

            Log.e(TAG,
                    "================================");

            // Callbacks run on the main thread when the timer ended the run; otherwise they run on
            // whichever thread reported the last line, such as an OkHttp callback thread.
            notifySuccess(
                    best
            );

        } else {

            Log.e(TAG,
                    "================================");

            Log.e(TAG,
                    "测速完成，但没有可用线路");

            Log.e(TAG,
                    "generation = "
                            + gen);

            Log.e(TAG,
                    "================================");

            // Reached when every line failed or none reported a usable cost before the window
            // closed.
            notifyFailure();

        }

    }

    /**
     * Called once a request completes, whether it failed or answered; a null call is ignored.
     */
    public final void removeCall(Call call) {

        if (call == null) {

            return;

        }

        synchronized (lock) {

            calls.remove(
                    call
            );

        }

    }

    /**
     * Cancels every call still registered and then clears the list, so a finished run leaves no
     * calls behind.
     */
    public final void cancelCalls() {

        synchronized (lock) {

            for (int i = 0;
                 i < calls.size();
                 i++) {

                Call call =
                        calls.get(i);

                if (call == null) {

                    continue;

                }

                // 已取消的请求不再处理
                if (call.isCanceled()) {

                    continue;

                }

                try {

                    call.cancel();

                } catch (Exception e) {

                    Log.e(TAG,
                            "取消测速Call异常",
                            e);

                }

            }

            calls.clear();

        }

    }

    /**
     * Results of a test: onSuccess gets the fastest index from 0 to 3, and onFailure is called
     * when no line had a usable cost.
     */
    public interface LineTestCallback {

        void onFailure();

        void onSuccess(
                int line
        );

    }

}
