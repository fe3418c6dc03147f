package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.config.ErrorDisplay;

import com.ixderex.data.MembraneDataCutInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Small static helpers shared by the screens and listeners: reading an EditText, starting and
 * finishing command strings, keeping the cursor at the end of a field, the preview arc points,
 * the bitmap steps of the print pages, the language list and locale, and a few one-liners.
 */
public class StringUtils {

    /** 输入框的文本 */
    public static String getText(EditText editText) {
        return editText.getText().toString();
    }

    /** 输入框的文本，去掉首尾空格 */
    public static String trimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /** A builder that already holds s, e.g. builder("THCV").append(speed).append(";") */
    public static StringBuilder builder(String s) {
        return new StringBuilder().append(s);
    }

    /** A builder that already holds a followed by b. */
    public static StringBuilder builder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /** e.g. concat("THCF", value, ";") gives "THCF" + value + ";" */
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /** Appends a and b to sb and returns the whole text. */
    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** One plot point, e.g. join(120, ",", 40) gives "120,40". */
    public static String join(long x, String sep, long y) {
        return x + sep + y;
    }

    /** Shows the label sb followed by s in tv, e.g. "G：" + "200". */
    public static void setText(StringBuilder sb, String s, TextView tv) {
        tv.setText(sb.append(s).toString());
    }

    /** 光标移到文本末尾 */
    public static void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /** Moves the cursor of editText to the end, then starts a builder with prefix. */
    public static StringBuilder newBuilder(EditText editText, String prefix) {
        moveCursorToEnd(editText);
        return builder(prefix);
    }

    /**
     * Drops n characters from the end of s and keeps the rest from begin on:
     * s.substring(begin, s.length() - n).
     */
    public static String removeTail(String s, int n, int begin) {
        return s.substring(begin, s.length() - n);
    }

    /** The model's width divided by d, as text. */
    public static String divideModelX(MembraneDataCutInfo info, float d) {
        return String.valueOf(Float.parseFloat(info.getModelX()) / d);
    }

    /** Offset that centres content of the given size, drawn at scale, in the view. */
    public static float centerOffset(float size, float scale, float view, float div) {
        return (view - size * scale) / div;
    }

    /** x of the point at angle theta on the circle of radius r around cx. */
    public static double polarX(double theta, double r, double cx) {
        return cx + r * Math.cos(theta);
    }

    /** y of the point at angle theta on the circle of radius r around cy. */
    public static double polarY(double theta, double r, double cy) {
        return cy + r * Math.sin(theta);
    }

    public static Paint createPaint(boolean antiAlias) {
        Paint paint = new Paint();
        paint.setAntiAlias(antiAlias);
        paint.setFilterBitmap(antiAlias);
        return paint;
    }

    /** Fills dst with bg, then draws src on it through m. */
    public static void drawTransformed(Bitmap dst, int bg, Bitmap src, Matrix m, Paint paint) {
        Canvas canvas = new Canvas(dst);
        canvas.drawColor(bg);
        canvas.drawBitmap(src, m, paint);
    }

    /** The value (with its density) of the resource id. */
    public static TypedValue getResourceValue(Resources res, int id) {
        TypedValue value = new TypedValue();
        try {
            res.openRawResource(id, value).close();
        } catch (IOException e) {
            // the value is already filled in; nothing more to do
        }
        return value;
    }

    public static void drawScaled(boolean antiAlias, Canvas canvas, Bitmap bitmap, Matrix m) {
        canvas.drawBitmap(bitmap, m, createPaint(antiAlias));
    }

    /** Toasts the text of resId; used by ErrorDisplay for each error code. */
    public static void showMessage(Activity activity, int resId, ErrorDisplay errorDisplay) {
        Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_SHORT).show();
    }

    /** 设置语言 */
    public static void setLocale(String language, String country, Configuration conf) {
        Locale locale = new Locale(language, country);
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        conf.setLocales(localeList);
    }

    /** Adds one language name and its flag to the lists; returns ctx's resources for the next. */
    public static Resources addLanguage(Resources res, int strId, List<String> names, int iconId, List<Integer> icons, Context ctx) {
        names.add(res.getString(strId));
        icons.add(iconId);
        return ctx.getResources();
    }

    public static void log(String prefix, String msg, String tag) {
        Log.e(tag, prefix + msg);
    }

    /** Puts v into b under key and returns an Intent for cls; the caller adds b as extras. */
    public static Intent createIntent(Context ctx, Class<?> cls, Bundle b, String key, Serializable v) {
        b.putSerializable(key, v);
        return new Intent(ctx, cls);
    }

    public static <T> ArrayList<T> newList() {
        return new ArrayList<T>();
    }
}
