/*
 * Dialog click handler that stops printer discovery, takes the printer at the clicked index from
 * printerList and shows its model name in sizeText.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.epson.isv.eprinterdriver.Ctrl.EPSetting;
import com.ixderex.phonecut_t.CustomPicEsponActivity;

public class PrinterSelectListener implements DialogInterface.OnClickListener {
    public final CustomPicEsponActivity activity;

    public PrinterSelectListener(CustomPicEsponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface v, int position) {
        activity.printerFinder.cancelFindPrinter();// 停止搜索打印机
        // position indexes printerList directly, so the dialog items must be in that list's order.
        activity.selectedPrinter = activity.printerList.get(position);

        // A null entry shows only the fixed size text and leaves EPSetting's selection unchanged.
        if (activity.selectedPrinter == null) {
            activity.sizeText.setText("180mm*120mm");
        } else {
            activity.sizeText.setText(activity.selectedPrinter.getModelName()+" 180mm*120mm");
            EPSetting.instance().setSelEpsPrinter(activity.selectedPrinter);
        }
    }
}
