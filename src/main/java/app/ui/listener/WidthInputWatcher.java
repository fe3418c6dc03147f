/*
 * TextWatcher for BangsActivity's width field. After each edit it copies the trimmed width into
 * activity.width and the W1 label. When both width and notch width are present, it warns if the
 * width is less than twice the notch width.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixderex.phonecut_t.BangsActivity;
import com.ixderex.phonecut_t.R;

public class WidthInputWatcher implements TextWatcher{
    public final BangsActivity activity;

    public WidthInputWatcher(BangsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable){
        // A non-numeric entry makes parseDouble throw and the empty catch ignores it; by then the
        // label has already been updated, but no check runs.
        try{
            activity.width =activity. widthEdit.getText().toString().trim();
            activity.w1Label.setText("W1 = "+ activity.width +" mm");

            if(activity.width !=null&&activity. width.length()>0){
                // Also refreshes activity.notchWidth from its own field on every width edit.
                activity.notchWidth = activity.notchWidthEdit.getText().toString().trim();
                if(activity.notchWidth!=null&&activity. notchWidth.length()>0) {
                    Double w1 = Double.parseDouble(activity.width);
                    Double w2 = Double.parseDouble(activity.notchWidth);
                    // E.g. width 10 and notch 6: 10 < 12, so the custom_tip2 toast shows; with
                    // notch 5, 10 < 10 is false and nothing shows.
                    if (w1 < w2 * 2) {
                        activity.tipHelper.showToast(activity.getString(R.string.custom_tip2));
                    }
                }
            }
        }catch (Exception e){

        }
    }
}
