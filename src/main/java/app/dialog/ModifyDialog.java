/*
 * Two-option dialog whose text views are bound in onCreate: the modify entry calls
 * listener.onModify and the clear-data entry calls listener.onClearData through two small click
 * listeners. Those listeners read the field at click time, so it may be set after creation, and
 * neither click dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.ixderex.phonecut_t.R;

public class ModifyDialog extends Dialog {

	public ModifyDialogListener listener;
	public TextView modifyText;
	public TextView clearDataText;

	public ModifyDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_dialog_layout);
		// Touching outside the dialog cancels it without calling either listener method.
		setCanceledOnTouchOutside(true);
		modifyText = (TextView) findViewById(R.id.tv_modify);
		clearDataText = (TextView) findViewById(R.id.tv_clear_data);

		modifyText.setOnClickListener(new ModifyClickListener(this));
		clearDataText.setOnClickListener(new ClearDataClickListener(this));
	}

	@Override
	public void show() {
		super.show();
	}

	public interface ModifyDialogListener {
		void onModify();

		void onClearData();
	}
}
