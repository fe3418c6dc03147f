/*
 * Runs background work on two separate single-thread executors, one for reads and one for writes,
 * so tasks of each kind run one at a time in submission order while a read and a write can
 * overlap. Null tasks are ignored. Each wrapper catches and logs any Throwable from the task
 * instead of letting it escape into the executor, and logs timing.
 */
package app.config;

import android.util.Log;

import app.util.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutors {

    /**
     * Reads queue here, behind any earlier reads.
     */
    public static final ExecutorService
            readExecutor = Executors.newSingleThreadExecutor();   // 读单线程

    /**
     * Writes queue here, separately from reads.
     */
    public static final ExecutorService
            writeExecutor = Executors.newSingleThreadExecutor();  // 写单线程

    /** 读任务，放到 READ 线程 */
    public static void runOnReadThread(Runnable task) {
        if (task == null) return;
        readExecutor.execute(() -> {
            long start = System.currentTimeMillis();
            try {
                task.run();
            } catch (Throwable t) {
                Log.e("AppExecutors", "读取任务异常", t);
            } finally {
                long cost = System.currentTimeMillis() - start;
                // Only reads taking 100 ms or more are logged, so fast reads stay silent.
                if (cost >= 100) {
                    Log.e("AppExecutors", "READ任务执行耗时 = " + cost + " ms");
                }
            }
        });
    }

    /** 写任务，放到 WRITE 线程 */
    public static void runOnWriteThread(Runnable task) {
        if (task == null) return;
        // Captured on the caller's thread, so the delay logged below is the time spent waiting
        // behind earlier writes.
        long enqueue = System.currentTimeMillis();
        writeExecutor.execute(() -> {
            long start = System.currentTimeMillis();
            Log.e("AppExecutors", StringUtils.builder("WRITE真正开始，排队=").append(start - enqueue).append(" ms").toString());
            try {
                task.run();
            } catch (Throwable t) {
                Log.e("AppExecutors", "写入任务异常", t);
            } finally {
                long cost = System.currentTimeMillis() - start;
                Log.e("AppExecutors", "WRITE真正结束，执行=" + cost + " ms");
            }
        });
    }
}
