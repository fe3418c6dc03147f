package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the QR code scanner screen (zxing CaptureActivity, which uses the camera and is not
 * rebuilt here). The user types the code instead; OK returns it as the "result" extra with
 * RESULT_OK, as RegisterActivity and RechargeAccountActivity read it in onActivityResult.
 */
public class CaptureActivity extends Activity {

    public EditText codeInput;
    public Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeInput = new EditText(this);
        codeInput.setSingleLine(true);
        okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new OkClickListener());
        layout.addView(codeInput);
        layout.addView(okButton);
        setContentView(layout);
    }

    /** Returns the typed text as "result". */
    public class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            data.putExtra("result", codeInput.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
