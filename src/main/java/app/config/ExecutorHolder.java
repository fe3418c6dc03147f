/*
 * Holds one cached thread pool that all background tasks are submitted to.
 */
package app.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    public static ExecutorService executor = Executors.newCachedThreadPool();

}
