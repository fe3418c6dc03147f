/*
 * Clickable text span for the login screen that opens PrivacyPolicyActivity from the login
 * activity when tapped.
 */
package app.ui.listener;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixderex.phonecut_t.LoginActivity;
import com.ixderex.phonecut_t.PrivacyPolicyActivity;

public class PrivacyKey2Span extends ClickableSpan {
    public final LoginActivity activity;

    public PrivacyKey2Span(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(this.activity, PrivacyPolicyActivity.class);
        this.activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Super is not called, so besides dropping the underline the span also skips
        // ClickableSpan's default link colour.
        ds.setUnderlineText(false);
    }
}
