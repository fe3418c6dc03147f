/*
 * Settings tab that loads shared AppConfig values into its widgets and turns presses into text
 * commands for the connected device, all sent through one TipHelper. onCreateView inflates the
 * layout, binds every widget and registers this fragment as click or touch listener. It then
 * builds the sender and calls loadSettings, which onResume calls again so the screen follows
 * config changes made elsewhere. Most actions first require AppConfig to report a BLE or Wi-Fi
 * connection. Accepted values are written back to AppConfig so other screens see them. Jog arrows
 * act on press and release; other controls act on single clicks.
 */
package app.ui.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.StringUtils;

import app.config.AppConfig;
import app.config.BluetoothLink;
import app.config.TipHelper;

import com.ixderex.phonecut_t.LedControlActivity;
import com.ixderex.phonecut_t.ParmSet2Activity;
import com.ixderex.phonecut_t.R;
import com.ixderex.phonecut_t.SearchBleActivity;
import com.ixderex.phonecut_t.WiFiConnectActivity;

import java.io.IOException;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One object is the listener for every control, so both callbacks dispatch on the view id.
 */
@SuppressLint("InflateParams")
public class SettingsFragment extends Fragment implements View.OnTouchListener, View.OnClickListener
{

    /**
     * Inflated on each onCreateView with a null parent, so the container's layout parameters are
     * not applied to the root.
     */
    public View rootView; // 缓存Fragment view
    public EditText homeDistanceEdit;
    public EditText reactionEdit;//反跳
    public ImageButton xLessButton;
    public ImageButton xAddButton;
    public ImageButton yLessButton;
    public ImageButton yAddButton;
    public Button nextButton;
    public Button bleButton;
    public Button testButton;
    public Button wifiButton;
    public Button resetButton;
    public Button sendButton;
    public Button send2Button;
    public Button send3Button;
    public SeekBar speedBar;
    public TextView speedText;

    /**
     * Integer copy of AppConfig.speedValue, kept in step with it; the seek bar shows it divided by
     * ten, so 800 maps to progress 80.
     */
    public int speed;
    public Button speedLessButton;
    public Button speedAddButton;
    public CheckBox reactionCloseBox;//反跳
    public CheckBox reactionOpenBox;//反跳

    public boolean ready = false;
    public Context context;

    /**
     * Single channel for commands, toasts and the saved home distance preference; every handler
     * relies on it, so it must exist before any listener can fire.
     */
    public TipHelper commandSender;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.tab_set, null);
        context = getActivity();

        speedAddButton = (Button) rootView.findViewById(R.id.bt_speed_add);
        speedLessButton = (Button) rootView.findViewById(R.id.bt_speed_less);
        send3Button = (Button) rootView.findViewById(R.id.bt_send3);
        send2Button = (Button) rootView.findViewById(R.id.bt_send2);
        resetButton = (Button) rootView.findViewById(R.id.bt_reset);
        sendButton = (Button) rootView.findViewById(R.id.bt_send);
        wifiButton = (Button) rootView.findViewById(R.id.bt_wifi);
        bleButton = (Button) rootView.findViewById(R.id.bt_ble);
        testButton = (Button) rootView.findViewById(R.id.bt_test);
        nextButton = (Button) rootView.findViewById(R.id.bt_next);
        xAddButton = (ImageButton) rootView.findViewById(R.id.ib_xadd);
        xLessButton = (ImageButton) rootView.findViewById(R.id.ib_xless);
        yLessButton = (ImageButton) rootView.findViewById(R.id.ib_yless);
        yAddButton = (ImageButton) rootView.findViewById(R.id.ib_yadd);
        homeDistanceEdit = (EditText) rootView.findViewById(R.id.ed_go_home);
        reactionEdit = (EditText) rootView.findViewById(R.id.ed_reaction);
        speedBar = (SeekBar) rootView.findViewById(R.id.sb_speed);
        speedText = (TextView) rootView.findViewById(R.id.tv_show_speed);
        reactionCloseBox = (CheckBox) rootView.findViewById(R.id.cb_reaction_close);
        reactionOpenBox = (CheckBox) rootView.findViewById(R.id.cb_reaction_open);

        // 设置点击监听
        reactionCloseBox.setOnClickListener(this);
        reactionOpenBox.setOnClickListener(this);
        speedAddButton.setOnClickListener(this);
        speedLessButton.setOnClickListener(this);
        send3Button.setOnClickListener(this);
        send2Button.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        testButton.setOnClickListener(this);
        wifiButton.setOnClickListener(this);
        bleButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The jog arrows use touch rather than click listeners because they need both the press
        // and the release to start and stop motion.
        yLessButton.setOnTouchListener(this);
        yAddButton.setOnTouchListener(this);
        xAddButton.setOnTouchListener(this);
        xLessButton.setOnTouchListener(this);
        // Created before loadSettings and before the view is returned, so no click or touch can
        // reach a handler while it is still null.
        commandSender = new TipHelper(getActivity());

        loadSettings();
        return rootView;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event)
    {
        // Each arrow sends its own THCH command on ACTION_DOWN and "@" on ACTION_UP or
        // ACTION_CANCEL, so a press that is released, or cancelled by the system, still ends with
        // "@". Other actions, such as moves, send nothing.
        switch (v.getId())
        {
            case R.id.ib_xadd:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // With no BLE or Wi-Fi link the event is consumed without sending anything.
                    if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                        return true;
                    commandSender.runTask("THCH1;");
                } else if ((event.getAction() == MotionEvent.ACTION_CANCEL))
                {
                    if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                        return true;
                    commandSender.runTask("@");
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                        return true;
                    commandSender.runTask("@");
                }
                break;
            case R.id.ib_xless:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                        return true;
                    commandSender.runTask("THCH2;");
                } else if ((event.getAction() == MotionEvent.ACTION_CANCEL))
                {
                    if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                        return true;
                    commandSender.runTask("@");
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                        return true;
                    commandSender.runTask("@");
                }
                break;
            case R.id.ib_yless:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                        return true;
                    commandSender.runTask("THCH3;");
                } else if ((event.getAction() == MotionEvent.ACTION_CANCEL))
                {
                    if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                        return true;
                    commandSender.runTask("@");
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                        return true;
                    commandSender.runTask("@");
                }
                break;
            case R.id.ib_yadd:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                        return true;
                    commandSender.runTask("THCH4;");
                } else if ((event.getAction() == MotionEvent.ACTION_CANCEL))
                {
                    if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                        return true;
                    commandSender.runTask("@");
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                        return true;
                    commandSender.runTask("@");
                }
                break;

        }
        // Returning true for every id and action keeps the whole gesture on this view, so the
        // release reaches this method and the view's own touch handling does not run.
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, so values changed in AppConfig while this tab was hidden are
        // shown again.
        loadSettings();
    }

    /**
     * 加载设置信息
     */
    public final void loadSettings()
    {
        // homeDistance and reactionValue are held as strings in AppConfig and are shown as they
        // are, without parsing.
        homeDistanceEdit.setText(AppConfig.getInstance().homeDistance);
        // The field is focused only for the StringUtils.moveCursorToEnd call and then released, so no
        // field keeps focus after loading.
        homeDistanceEdit.requestFocus();// 请求获得焦点
        StringUtils.moveCursorToEnd(homeDistanceEdit);
        homeDistanceEdit.clearFocus();// 请求失去焦点

        // The two checkboxes act as an exclusive pair driven by reactionEnabled; when it is off,
        // the value field is emptied rather than showing the stored value.
        if (AppConfig.getInstance().reactionEnabled)// 反跳设置
        {

            reactionEdit.setText(AppConfig.getInstance().reactionValue);
            reactionEdit.requestFocus();// 请求获得焦点
            StringUtils.moveCursorToEnd(reactionEdit);
            reactionEdit.clearFocus();// 请求失去焦点
            reactionCloseBox.setChecked(false);
            reactionOpenBox.setChecked(true);
        } else
        {
            reactionEdit.setText("");
            reactionCloseBox.setChecked(true);
            reactionOpenBox.setChecked(false);
        }

        // A range of 0 to 80 matches speed divided by ten, covering the values up to 800 that the
        // speed buttons produce.
        speedBar.setMax(80);
        try
        {
            // Parsing the stored string can fail on empty or non-numeric text; for example "350"
            // gives speed 350 and progress 35, while "abc" falls into the catch.
            speed = Integer.parseInt(AppConfig.getInstance().speedValue);
            speedText.setText(getString(R.string.speed) + AppConfig.getInstance().speedValue);
            speedBar.setProgress(Integer.parseInt(AppConfig.getInstance().speedValue) / 10);
        } catch (Exception e)
        {
            // On failure the shared config itself is reset to "0", so later readers get a
            // parseable value and both speed and progress become 0.
            AppConfig.getInstance().speedValue = "0";
            speed = Integer.parseInt(AppConfig.getInstance().speedValue);
            StringUtils.setText(new StringBuilder().append(getString(R.string.speed)), AppConfig.getInstance().speedValue, speedText);
            speedBar.setProgress(Integer.parseInt(AppConfig.getInstance().speedValue) / 10);
        }
        // A new SpeedSeekListener is attached on each load, replacing the previous one, since a
        // SeekBar holds a single change listener.
        speedBar.setOnSeekBarChangeListener(new SpeedSeekListener(this));
    }

    @Override
    public void onClick(View v)
    {
        // Default for the reaction value; only the bt_send2 branch replaces it.
        String Value = "0";
        switch (v.getId())
        {
            case R.id.bt_speed_add:
                // Silently ignored when neither link is up; the local speed and the bar stay
                // unchanged.
                if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                    return;
                // Steps up by 10 below 790 and otherwise pins to 800: 780 becomes 790, anything
                // from 790 becomes 800, and 785 becomes 795. Each change is stored in AppConfig
                // and sent as a THCV command, for example "THCV790;".
                if (speed < 790)
                {
                    speed += 10;
                    speedBar.setProgress(speed / 10);
                    AppConfig.getInstance().speedValue = String.valueOf(speed);
                    commandSender.runTask(StringUtils.builder("THCV").append(AppConfig.getInstance().speedValue).append(";").toString());
                } else
                {
                    speed = 800;
                    speedBar.setProgress(80);
                    AppConfig.getInstance().speedValue = String.valueOf(speed);
                    commandSender.runTask(StringUtils.builder("THCV").append(AppConfig.getInstance().speedValue).append(";").toString());
                }

                StringUtils.setText(new StringBuilder().append(getString(R.string.speed)), AppConfig.getInstance().speedValue, speedText);
                break;

            case R.id.bt_speed_less:
                if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                    return;
                // Steps down by 10 while speed is at least 20, so 20 becomes 10. Below 20 a toast
                // is shown and speed is forced to 10, so the lowest value sent is "THCV10;".
                if (speed >= 20)
                {
                    speed -= 10;
                    speedBar.setProgress(speed / 10);
                    AppConfig.getInstance().speedValue = String.valueOf(speed);
                    commandSender.runTask(StringUtils.builder("THCV").append(AppConfig.getInstance().speedValue).append(";").toString());
                } else
                {
                    commandSender.showToast((getString(R.string.tip_speed_no_set_to_0)));
                    speed = 10;
                    speedBar.setProgress(1);
                    AppConfig.getInstance().speedValue = String.valueOf(speed);
                    commandSender.runTask(StringUtils.builder("THCV").append(AppConfig.getInstance().speedValue).append(";").toString());
                }

                StringUtils.setText(new StringBuilder().append(getString(R.string.speed)), AppConfig.getInstance().speedValue, speedText);
                break;
            // The click has already toggled the box, so without a link both boxes are set back to
            // the opposite of what was clicked before returning.
            case R.id.cb_reaction_open:
                if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                {
                    reactionCloseBox.setChecked(true);
                    reactionOpenBox.setChecked(false);
                    commandSender.showToast((getString(R.string.tip_wifi_disconnect)));
                    return;
                }
                // Turning reaction on always resets the field to 30 and sends "SETPSC:1,30;".
                // AppConfig.reactionValue is not changed here; only bt_send2 stores a new value.
                AppConfig.getInstance().reactionEnabled = true;
                reactionCloseBox.setChecked(false);
                reactionOpenBox.setChecked(true);
                reactionEdit.setText("30");
                commandSender.runTask("SETPSC:1,30;");
                break;

            case R.id.cb_reaction_close:
                if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                {
                    reactionCloseBox.setChecked(false);
                    reactionOpenBox.setChecked(true);
                    commandSender.showToast((getString(R.string.tip_wifi_disconnect)));
                    return;
                }
                // Turning reaction off sends flag 0 together with the fixed value 30.
                AppConfig.getInstance().reactionEnabled = false;
                reactionCloseBox.setChecked(true);
                reactionOpenBox.setChecked(false);
                commandSender.runTask("SETPSC:0,30;");
                break;
            case R.id.bt_send:
                // Empty input does nothing: no toast, no connection check, nothing sent.
                String distance = StringUtils.getText(homeDistanceEdit);
                if (distance.length() > 0)
                {
                    if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                    {
                        commandSender.showToast((getString(R.string.tip_wifi_disconnect)));
                        return;
                    }
                    String distanceStr = distance;
                    int len;// 截取到 “-” 的位置
                    // A leading "-" is dropped only for the format
                    // check. "-2.5" is tested as "2.5", while the original string is kept for
                    // clamping and sending.
                    if (distance.startsWith("-"))
                    {
                        len = distance.indexOf("-");
                        distanceStr = distance.substring(len + 1, distance.length());
                    }
                    // Accepts 0 or a whole number without a leading zero, optionally followed by a
                    // point and up to two digits. "2", "0.5" and "11.25" pass; "01" and "1.234" do
                    // not.
                    Pattern pattern = Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$");// 判断最大有两位小数
                    Matcher match = pattern.matcher(distanceStr);

                    if (!match.matches())
                    {
                        commandSender.showToast((getString(R.string.tip_format_wrong)));
                        // break leaves the switch, so nothing is stored, sent or saved for badly
                        // formatted input.
                        break;
                    }

                    // Clamped to the range -4 to 12: "15" becomes "12.0" and "-6" becomes "-4.0",
                    // and the field is rewritten to show the clamped text.
                    if (Double.parseDouble(distance) > 12)
                    {
                        distance = "12.0";
                        homeDistanceEdit.setText("12.0");
                        homeDistanceEdit.requestFocus();// 请求获得焦点
                        StringUtils.moveCursorToEnd(this.homeDistanceEdit);
                    }
                    if (Double.parseDouble(distance) < -4)
                    {
                        distance = "-4.0";
                        homeDistanceEdit.setText("-4.0");
                        homeDistanceEdit.requestFocus();// 请求获得焦点
                        StringUtils.moveCursorToEnd(this.homeDistanceEdit);
                    }

                    // RUN EXAMPLE: HOMEDIST:2.0;
                    AppConfig.getInstance().homeDistance = distance;
                    // go home distance
                    commandSender.runTask("HOMEDIST:" + distance + ";");
                    // save go home distance preference
                    commandSender.savePreference(context, "homeDistance", AppConfig.getInstance().homeDistance);
                }
                break;
            case R.id.bt_test:
                if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                {
                    commandSender.showToast((getString(R.string.tip_wifi_disconnect)));
                    return;
                }
                commandSender.runTask("THCT;");
                break;
            case R.id.bt_reset:
                if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                {
                    commandSender.showToast((getString(R.string.tip_wifi_disconnect)));
                    return;
                }
                commandSender.runTask("RESET;");
                break;
            case R.id.bt_ble:
                // Switching to BLE sets useBluetooth, saves "bleflag" as "0" and clears
                // wifiConnected, all before the old link is torn down.
                AppConfig.getInstance().useBluetooth = true;// wifi 切换到 蓝牙
                commandSender.savePreference(context, "bleflag", "0");
                AppConfig.getInstance().wifiConnected = false; // wifi 切换到 蓝牙
                AppConfig.getInstance().useBluetooth = true;

                boolean keepConnection = AppConfig.getInstance().useBluetooth;
                try
                {
                    // If the BluetoothLink socket is connected, its streams and the socket are
                    // closed and the static references are nulled, so a new connection starts from
                    // empty fields; an IOException is only printed.
                    Socket socket = BluetoothLink.getInstance().socket;
                    boolean nIsConnected = socket != null && socket.isConnected();
                    if (nIsConnected)
                    {
                        try
                        {
                            BluetoothLink.socketInput.close();
                            BluetoothLink.socketOutput.close();
                            BluetoothLink.socket.close();
                            BluetoothLink.socket = null;
                            BluetoothLink.socketInput = null;
                            BluetoothLink.socketOutput = null;
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (!keepConnection)
                    {
                        BluetoothLink.getInstance().disconnect();
                    }
                    // Clears the shared BluetoothLink instance reference. Any exception in this
                    // block is printed, and the search screen still opens.
                    if (BluetoothLink.instance != null)
                    {
                        BluetoothLink.instance = null;
                    }
                } catch (Exception e)
                {

                    e.printStackTrace();
                }
                // Navigation happens whether or not the teardown above succeeded.
                startActivity(new Intent(getActivity(), SearchBleActivity.class));
                break;

            case R.id.bt_wifi:
                // Only opens the Wi-Fi connection screen; no config flags change here.
                startActivity(new Intent(getActivity(), WiFiConnectActivity.class));
                break;

            case R.id.bt_send2:
                // Nothing happens while reaction is disabled, even if the field has text.
                if (AppConfig.getInstance().reactionEnabled)
                {
                    Value = StringUtils.getText(reactionEdit);
                    if (Value.length() > 0)
                    {
                        if (!AppConfig.getInstance().bleConnected && !AppConfig.getInstance().wifiConnected)
                        {
                            commandSender.showToast((getString(R.string.tip_wifi_disconnect)));
                            return;
                        }

                        // number becomes -1 only when the text is not an integer; for example
                        // "2.5" gives -1 and a format toast.
                        int number = 0;
                        try
                        {
                            Integer.parseInt(Value);
                        } catch (Exception e)
                        {
                            number = -1;
                        }

                        if (number == -1)
                        {
                            commandSender.showToast((getString(R.string.tip_format_wrong)));
                            break;
                        }

                        // Clamped to the range 0 to 200: "-5" becomes "0" and "350" becomes "200".
                        // It is then sent as "SETPSC:1,<value>;" and stored in
                        // AppConfig.reactionValue, but unlike the home distance it is not saved as
                        // a preference.
                        if (Integer.parseInt(Value) < 0)
                        {
                            Value = "0";
                            reactionEdit.setText("0");
                            reactionEdit.requestFocus();// 请求获得焦点
                            StringUtils.moveCursorToEnd(reactionEdit);
                        }
                        if (Integer.parseInt(Value) > 200)
                        {
                            Value = "200";
                            reactionEdit.setText("200");
                            reactionEdit.requestFocus();// 请求获得焦点
                            StringUtils.moveCursorToEnd(reactionEdit);
                        }
                        commandSender.runTask("SETPSC:1," + Value + ";");
                        AppConfig.getInstance().reactionValue = Value;
                    } else
                        commandSender.showToast((getString(R.string.tip_input_empty)));
                }
                break;
            // These last two buttons only open other screens, with no connection check.
            case R.id.bt_next:
                startActivity(new Intent(getActivity(), ParmSet2Activity.class));
                break;
            case R.id.bt_send3:
                startActivity(new Intent(getActivity(), LedControlActivity.class));
                break;

            default:
                break;
        }
    }
}
