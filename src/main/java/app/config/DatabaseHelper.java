package app.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local catalogue database "miniData.db" (categories, brands, models, films), shared by the whole
 * process. SplashActivity first copies assets/miniData.zip into the database path; the tables
 * below are created here only when that copy is missing or carries user_version 0.
 * Timestamps are unix seconds; delete_time 0 means the row is shown.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "miniData.db";
    // must stay >= the user_version of the database in assets/miniData.zip
    public static final int DB_VERSION = 1;

    public static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 分类
        db.execSQL("CREATE TABLE IF NOT EXISTS cmf_category (id INTEGER PRIMARY KEY, cat_name TEXT NOT NULL,"
                + " cat_en_name TEXT, img_url TEXT, list_order INTEGER NOT NULL DEFAULT 0, create_time INTEGER,"
                + " delete_time INTEGER NOT NULL DEFAULT 0)");
        // 品牌
        db.execSQL("CREATE TABLE IF NOT EXISTS cmf_brand (id INTEGER PRIMARY KEY, cat_id INTEGER, brand_name TEXT,"
                + " brand_en_name TEXT, img_url TEXT, list_order INTEGER DEFAULT 0, create_time INTEGER,"
                + " update_time INTEGER, delete_time INTEGER NOT NULL DEFAULT 0, select_time INTEGER DEFAULT 0)");
        // 型号 (more = JSON {"model_image": path})
        db.execSQL("CREATE TABLE IF NOT EXISTS cmf_brand_model (id INTEGER PRIMARY KEY, brand_id INTEGER,"
                + " model_name TEXT, model_en_name TEXT, more TEXT, list_order INTEGER DEFAULT 0, create_time INTEGER,"
                + " update_time INTEGER, delete_time INTEGER NOT NULL DEFAULT 0, select_time INTEGER DEFAULT 0)");
        // 膜 (more = file_more JSON)
        db.execSQL("CREATE TABLE IF NOT EXISTS cmf_membrane (id INTEGER PRIMARY KEY, model_id INTEGER,"
                + " membrane_name TEXT, membrane_en_name TEXT, img_url TEXT, more TEXT, size TEXT, f_x TEXT, f_y TEXT,"
                + " s_x TEXT, s_y TEXT, star INTEGER NOT NULL DEFAULT 0, list_order INTEGER NOT NULL DEFAULT 0,"
                + " create_time INTEGER, update_time INTEGER, delete_time INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_brand_cat_id ON cmf_brand(cat_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_brand_model_brand_id ON cmf_brand_model(brand_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_membrane_model_id ON cmf_membrane(model_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // keep the synced rows; only add what is missing
        onCreate(db);
    }
}
