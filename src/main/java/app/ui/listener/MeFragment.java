/*
 * Builds the account tab. It shows the account name, the data total and the remaining usage, then
 * fills a container with seven menu rows. Each row gets a click listener carrying its number, 1 to
 * 7, and this fragment as callback. The remaining-usage line is rebuilt on each resume. On destroy
 * the fragment closes its dialog and interrupts its worker threads.
 */
package app.ui.listener;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.config.AppConfig;
import app.config.CacheSizer;
import app.config.PreferenceHelper;
import app.config.TipHelper;
import app.dialog.MenuItemClickListener;
import app.dialog.MenuItemView;

import com.ixderex.phonecut_t.R;

import java.io.File;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class MeFragment extends Fragment implements MenuItemView.ItemClickCallback {
    public TextView accountText;
    // Worker thread handles. onDestroy interrupts each one that is not null and clears its field.
    public Thread loadThread;
    public Button loginButton;
    public Dialog dialog;
    public View rootView;
    public LinearLayout menuContainer;
    public Thread syncThread;
    public Thread downloadThread;
    // Created in onCreateView, so it is null until the view has been made.
    public TipHelper cacheManager;
    public Context context;
    public TextView usableText;
    public TextView totalText;
    public CacheSizer cacheSizer = new CacheSizer();
    public PreferenceHelper userInfo = new PreferenceHelper();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.tab_me, null);
        // context and cacheManager both come from getActivity(), so this must run while the
        // fragment is attached. The cache lookup below reads through context.
        this.context = getActivity();
        this.cacheManager = new TipHelper(getActivity());
        this.loginButton = this.rootView.findViewById(R.id.bt_out_login);
        this.accountText = this.rootView.findViewById(R.id.tv_account);
        this.usableText = this.rootView.findViewById(R.id.tv_usable);
        this.totalText = this.rootView.findViewById(R.id.tv_all_num);
        // The account name comes from PreferenceHelper and the total from the config's num field,
        // and both are read only here. Only the usage line is redone in onResume.
        this.accountText.setText(getString(R.string.account) + this.userInfo.getAccount(getActivity()));
        this.totalText.setText(getString(R.string.total_data) + AppConfig.getInstance().num);
        // When timesEnabled is off the usage line is blanked. Otherwise autoRechargeOpen chooses
        // between remaining days and remaining count, each followed by its own unit string.
        if (AppConfig.getInstance().timesEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.usable));
            if (AppConfig.getInstance().autoRechargeOpen) {
                sb.append(this.userInfo.getUsableDays(getActivity()));
                sb.append(getString(R.string.show_state45));
            } else {
                sb.append(this.userInfo.getUsableCount(getActivity()));
                sb.append(getString(R.string.show_state46));
            }
            this.usableText.setText(sb.toString());
        } else {
            this.usableText.setText("");
        }
        // Rows are added in this order. The number given with each row travels with that row's
        // listener: 1 consumables, 2 statistics, 3 cache, 4 size, 5 password, 6 defaults, 7 about.
        // Reorder rows and numbers together.
        this.menuContainer = this.rootView.findViewById(R.id.ll_root);
        MenuItemView validity = new MenuItemView(getActivity());
        validity.setup(R.mipmap.id_recharge, getString(R.string.product_consumables), "", true);
        validity.clickTarget.setOnClickListener(new MenuItemClickListener(validity, 1, this));
        this.menuContainer.addView(validity);
        MenuItemView bt_Statistics = new MenuItemView(getActivity());
        bt_Statistics.setup(R.mipmap.id_statistics, getString(R.string.cut_statistics), "", true);
        bt_Statistics.clickTarget.setOnClickListener(new MenuItemClickListener(bt_Statistics, 2, this));
        this.menuContainer.addView(bt_Statistics);
        MenuItemView clearCache = new MenuItemView(getActivity());
        String cacheSize = "";
        // The cache row shows the formatted size of the image_manager_disk_cache folder under the
        // app cache directory. If computing it throws, the row shows an empty value and the view
        // is still built.
        try {
            File cacheDir = new File(this.context.getCacheDir() + "/image_manager_disk_cache");
            cacheSize = CacheSizer.formatSize(this.cacheSizer.calculateSize(cacheDir));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        clearCache.setup(R.mipmap.id_update, getString(R.string.clear_cache), cacheSize, true);
        clearCache.clickTarget.setOnClickListener(new MenuItemClickListener(clearCache, 3, this));
        this.menuContainer.addView(clearCache);
        MenuItemView sizeSet = new MenuItemView(getActivity());
        sizeSet.setup(R.mipmap.id_pass, getString(R.string.size_set), "", true);
        sizeSet.clickTarget.setOnClickListener(new MenuItemClickListener(sizeSet, 4, this));
        this.menuContainer.addView(sizeSet);
        MenuItemView changePass = new MenuItemView(getActivity());
        changePass.setup(R.mipmap.id_pass, getString(R.string.change_pass), "", true);
        changePass.clickTarget.setOnClickListener(new MenuItemClickListener(changePass, 5, this));
        this.menuContainer.addView(changePass);
        MenuItemView restoreDefault = new MenuItemView(getActivity());
        restoreDefault.setup(R.mipmap.id_default, getString(R.string.restore_default), "", true);
        restoreDefault.clickTarget.setOnClickListener(new MenuItemClickListener(restoreDefault, 6, this));
        this.menuContainer.addView(restoreDefault);
        MenuItemView bt_about = new MenuItemView(getActivity());
        bt_about.setup(R.mipmap.id_about, getString(R.string.about), "", true);
        bt_about.clickTarget.setOnClickListener(new MenuItemClickListener(bt_about, 7, this));
        this.menuContainer.addView(bt_about);
        this.loginButton.setOnClickListener(new LogoutClickListener(this));
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog reference is cleared only if the dialog was showing; a hidden dialog stays
        // referenced.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        // Interrupting only signals the thread. It stops only if its own code checks the flag or
        // is blocked in an interruptible call.
        if (this.loadThread != null) {
            this.loadThread.interrupt();
            this.loadThread = null;
        }
        if (this.syncThread != null) {
            this.syncThread.interrupt();
            this.syncThread = null;
        }
        if (this.downloadThread != null) {
            this.downloadThread.interrupt();
            this.downloadThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the usage text built in onCreateView, so coming back to this tab shows fresh
        // values from PreferenceHelper.
        if (AppConfig.getInstance().timesEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.usable));
            if (AppConfig.getInstance().autoRechargeOpen) {
                sb.append(this.userInfo.getUsableDays(getActivity()));
                sb.append(getString(R.string.show_state45));
            } else {
                sb.append(this.userInfo.getUsableCount(getActivity()));
                sb.append(getString(R.string.show_state46));
            }
            this.usableText.setText(sb.toString());
            return;
        }
        this.usableText.setText("");
    }
}
