/*
 * Marks the holder busy for a fixed time: setBusyFor sets the volatile flag at once, and a new
 * thread clears it after the given milliseconds. Overlapping calls each start a thread, so the
 * earliest timer clears the flag.
 */
package app.config;

/*
忙碌状态标志
 */
public class BusyFlag {
    public volatile boolean busy = false;

    //    对忙碌状态进行计时（实例化一个线程，用来等待指定 sleepTime 毫秒后，设置 busy 为false，取消忙碌状态）
    public void setBusyFor(long sleepTime) {
        busy = true;
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(sleepTime, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Also runs after an interrupt, so an interrupted timer clears the flag early.
                busy = false;
                super.run();
            }
        }.start();
    }
}
