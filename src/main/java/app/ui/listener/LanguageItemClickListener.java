/*
 * Handles a pick in the language list. The dialog is closed first, then the row position is turned
 * into a language code that is passed to LoginActivity.setLanguage.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;

import com.ixderex.phonecut_t.LoginActivity;

public class LanguageItemClickListener implements AdapterView.OnItemClickListener {

    public final LoginActivity activity;

    public LanguageItemClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the row position picks the code, so reordering the list shown to the user without
     * reordering these cases would set a different language than the one tapped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed for every position, including ones with no case, so a tap
        // outside 0 to 22 just closes it and changes nothing.
        activity.languageDialog.dismiss();
        // Each code is passed exactly as written, with no normalising here; for example, position
        // 2 gives en and position 22 gives hi, and forms such as tw, iw, in and ph reach
        // setLanguage unchanged.
        switch (position) {
            case 0:
                LoginActivity.setLanguage(activity, "zh");
                break;
            case 1:
                LoginActivity.setLanguage(activity, "tw");
                break;
            case 2:
                LoginActivity.setLanguage(activity, "en");
                break;
            case 3:
                LoginActivity.setLanguage(activity, "ru");
                break;
            case 4:
                LoginActivity.setLanguage(activity, "it");
                break;
            case 5:
                LoginActivity.setLanguage(activity, "uk");
                break;
            case 6:
                LoginActivity.setLanguage(activity, "ko");
                break;
            case 7:
                LoginActivity.setLanguage(activity, "es");
                break;
            case 8:
                LoginActivity.setLanguage(activity, "pt");
                break;
            case 9:
                LoginActivity.setLanguage(activity, "vi");
                break;
            case 10:
                LoginActivity.setLanguage(activity, "th");
                break;
            case 11:
                LoginActivity.setLanguage(activity, "ar");
                break;
            case 12:
                LoginActivity.setLanguage(activity, "iw");
                break;
            case 13:
                LoginActivity.setLanguage(activity, "hu");
                break;
            case 14:
                LoginActivity.setLanguage(activity, "ka");
                break;
            case 15:
                LoginActivity.setLanguage(activity, "tr");
                break;
            case 16:
                LoginActivity.setLanguage(activity, "in");
                break;
            case 17:
                LoginActivity.setLanguage(activity, "ph");
                break;
            case 18:
                LoginActivity.setLanguage(activity, "ms");
                break;
            case 19:
                LoginActivity.setLanguage(activity, "fr");
                break;
            case 20:
                LoginActivity.setLanguage(activity, "fa");
                break;
            case 21:
                LoginActivity.setLanguage(activity, "de");
                break;
            case 22:
                LoginActivity.setLanguage(activity, "hi");
                break;
        }
    }
}
