/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it writes a
 * report file with the stack trace and causes to the activity's files directory and starts a
 * CrashReportTask thread with that path. It then relaunches SplashActivity and kills the process.
 * init must run first, since the handler needs the context and activity stored there. Package
 * version and every Build field are also gathered into properties on the instance passed to the
 * task.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import com.ixderex.phonecut_t.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Properties;

public class AppInitializer implements Thread.UncaughtExceptionHandler {

    /**
     * Lazily created singleton; getInstance checks twice around a lock on mLock so only one
     * instance is built.
     */
    public static AppInitializer instance;
    public static Object mLock = new Object();
    /**
     * The handler installed before init, kept for exceptions this one does not handle.
     */
    public Thread.UncaughtExceptionHandler previousHandler;
    public Context context;
    public Activity activity;
    /**
     * Filled during a crash with versionName, versionCode and one entry per Build field name.
     */
    public Properties properties = new Properties();
    public static AppInitializer getInstance(){
        if (instance == null){
            synchronized (mLock){
                if (instance == null){
                    instance =new AppInitializer();
                }
            }
        }
        return instance;
    }


    /**
     * 异常捕获 并 保存日志
     *
     * @param thread
     * @param ex
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Counts as handled when ex is null or has a localized message; an exception with a null
        // message goes to previousHandler when one exists.
        boolean handled = false;
        if (null == ex) {
            Log.w("CrashHandler", "handleException --- ex==null");
            handled = true;
        } else if (ex.getLocalizedMessage() != null) {
            String path = null;
            //收集设备参数信息
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    String versionName = pi.versionName == null ? "not set" : pi.versionName;
                    properties.put("versionName", versionName);
                    properties.put("versionCode", "" + pi.versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("CrashHandler", "Error while collect package info", e);
            }
            // Every declared field of Build is read statically with field.get(null); a field that
            // cannot be read is logged and skipped.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    properties.put(field.getName(), "" + field.get(null));
                    Log.d("CrashHandler", field.getName() + " : " + field.get(null));
                } catch (Exception e) {
                    Log.e("CrashHandler", "Error while collect crash info", e);
                }
            }
            // 保存错误报告文件
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            // Each cause in the chain is appended with its own full trace after the top-level one.
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            String result = writer.toString();
            printWriter.close();
            try {
                // The file name is built from integers, the date as year*10000 + (month+1)*100 +
                // day because Time months start at 0. Values are not zero-padded, so an hour below
                // 10 gives fewer digits.
                Time t = new Time("Asia/Shanghai");
                t.setToNow(); // 取得系统时间
                int date = t.year * 10000 + (t.month + 1) * 100 + t.monthDay;
                int time = t.hour * 10000 + t.minute * 100 + t.second;
                String fileName = "log-" + date + "-" + time + ".txt";
                // Needs a non-null activity. If any step here fails, path stays null and the
                // report task still starts, with null.
                String dir = activity.getFilesDir().toString();
                String filePath = dir + "/" + fileName;
                File tfile = new File(dir, fileName);
                FileOutputStream trace = new FileOutputStream(tfile);
                OutputStreamWriter writerStream = new OutputStreamWriter(trace, "UTF-8");
                String versionName;
                try {
                    versionName = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    versionName = null;
                }
                int versionCode = 0;
                try {
                    versionCode = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String start = "AppName==" + getAppName(context) + "  AppVersion==" + versionName
                        + "  AppCode==" + versionCode + "\r\n";
                writerStream.write(start);
                writerStream.flush();
                writerStream.write(result);
                writerStream.flush();
                writerStream.close();
                trace.close();
                Log.e("CrashHandler", "Error1 : " + start);
                Log.e("CrashHandler", "Error2 : " + result);
                path = filePath;
            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured while writing report file...", e);
            }

            // The report runs on its own thread; it gets only the 500 ms sleep below before the
            // process is killed.
            new Thread(new CrashReportTask(this, path)).start();
            handled = true;
        }
        //检查是否有上级Handler
        if (!handled && (previousHandler != null)) {
            // Only reached for an exception with a null message when an earlier handler exists;
            // the process is then left to that handler.
            previousHandler.uncaughtException(thread, ex);
        } else {
            // 拉起启动页
            try {
                // After the pause, SplashActivity is started from the stored activity, which is
                // then finished; the process is killed and System.exit(10) follows.
                Thread.sleep(500);
                Intent intent = new Intent(activity, SplashActivity.class);
                activity.startActivity(intent);
                activity.finish();
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "Error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }


    /**
     * 注册异常捕获UncaughtExceptionHandler
     */
    public void init(Context context, Activity activity) {
        // Both references are kept for the life of the process; a crash writes into the activity's
        // files directory and starts the splash screen from it.
        this.context = context;
        this.activity = activity;
        // Saved before replacing it, so exceptions not handled here can still reach it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Reads the application's label resource; on any failure it prints the trace and returns null,
     * and the report header then reads "AppName==null".
     */
    public static synchronized String getAppName(Context context) {
        String appName = null;
        int resId;
        try {
            resId = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).applicationInfo.labelRes;
            appName = context.getResources().getString(resId);
            return appName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }
}
