package app.config;

/**
 * Reports a crash written by AppInitializer. No server endpoint for crash logs exists, so the
 * report (device properties, then the log file at reportPath) is only logged. reportPath is null
 * when writing the file failed; then only the properties are logged.
 */
public class CrashReportTask implements Runnable {

    public final AppInitializer initializer;
    public final String reportPath;

    public CrashReportTask(AppInitializer initializer, String reportPath) {
        this.initializer = initializer;
        this.reportPath = reportPath;
    }

    @Override
    public void run() {
        TipHelper tipHelper = new TipHelper(initializer.activity);
        tipHelper.logLong("CrashHandler", "properties : " + initializer.properties);
        if (reportPath != null) {
            String report = tipHelper.readFile(reportPath);
            tipHelper.logLong("CrashHandler", "report " + reportPath + " : " + report);
        }
    }
}
