/*
 * A clickable text span on the login screen that opens TermsActivity when tapped.
 */
package app.ui.listener;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixderex.phonecut_t.LoginActivity;
import com.ixderex.phonecut_t.TermsActivity;

public class PrivacyKey1Span extends ClickableSpan {

    public final LoginActivity activity;

    public PrivacyKey1Span(LoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, TermsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the span skips the default link color and keeps the surrounding
        // text color, with the underline removed.
        ds.setUnderlineText(false);
    }
}
