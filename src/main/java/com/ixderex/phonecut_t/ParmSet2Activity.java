/*
 * A settings page for a cutting device that shows and edits layout options kept in the shared
 * AppConfig singleton, saves each change through TipHelper preferences, and exchanges text
 * commands with the device. Check boxes flip a flag and store a matching string. The two number
 * fields are checked, capped at 0.5 and stored when OK is pressed, and the Y offset is sent to the
 * device with the set button. On resume the page gives its MessageHandler to ConnectionHub and
 * sends DEVID;, and each reply (ID, USER, GAP) triggers the next query. The active flag, set in
 * onResume and cleared in onStop and onDestroy, decides whether replies are acted on.
 */
package com.ixderex.phonecut_t;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.DateUtils;
import app.ui.listener.ScaleSetPasswordListener;
import app.ui.listener.ScalePasswordDismissListener;
import app.ui.listener.FactoryPasswordCheckListener;
import app.ui.listener.FactoryPasswordDismissListener;
import app.ui.listener.ResetUserDismissListener;
import app.ui.listener.UserIdInputClickListener;
import app.config.ActivityTracker;
import app.config.PreferenceStore;
import app.config.AppContextHolder;
import app.config.BluetoothDisconnectWatcher;
import app.config.TipHelper;
import app.config.AppInitializer;
import app.config.PreferenceHelper;
import app.config.AppConfig;
import app.link.ConnectionHub;
import app.dialog.PasswordDialog;
import me.jessyan.autosize.internal.CustomAdapt;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 参数设置第2页
 *
 * */
@SuppressLint("HandlerLeak")
public class ParmSet2Activity extends AppCompatActivity implements CustomAdapt, View.OnClickListener {

    //屏幕判断flag
    public boolean active = true;
    //恢复出厂设置layout
    public LinearLayout factorySetLayout;
    //管理员重置Reset
    public LinearLayout setScaleLayout;
    //重置用户layout
    public LinearLayout resetUserLayout;
    //OK按钮
    public Button okButton;
    //设置按钮
    public Button setButton;
    //返回layout
    public LinearLayout backLayout;
    //csNum输入框
    public EditText csNumEdit;
    //agNum输入框
    public EditText agNumEdit;
    //排序checkbox
    public CheckBox sortBox;
    //旋转checkbox
    public CheckBox rotateBox;
    //Y轴偏移
    public EditText yOffsetEdit;
    //图案X镜像
    public CheckBox xMirrorBox;
    //图案Y镜像
    public CheckBox yMirrorBox;
    //居中裁刀
    public CheckBox centerCutBox;
    //打印无痕膜
    public CheckBox tracelessFilmBox;
    //打印带定位膜
    public CheckBox positioningFilmBox;
    //重置用户dialog
    public AlertDialog resetDialog;

    //判断是否显示恢复出厂设置
    public PreferenceStore featureChecker;
    //上下文Context
    public Context appContext;
    //提示、命令发送和SP保存帮助类
    public TipHelper commandHelper;
    //SP存取帮助类
    public PreferenceHelper prefs = new PreferenceHelper();
    //恢复出厂设置密码
    public final String factoryPassword = "9999";
    //管理员设置密码
    public final String scalePassword = "8888";
    //设备ID
    public String userId;
    //绑定用户
    public String userName;
    public String pendingText;
    //BT链接状态watcher
    public BluetoothDisconnectWatcher disconnectWatcher;
    //处理消息的Handler实例
    public MessageHandler receiver;

    //MessageHandler的内部类
    @SuppressLint("HandlerLeak")
    public static class MessageHandler extends Handler {

        //接收到的数据
        public String receivedData;
        //弱引用holder
        public WeakReference<ParmSet2Activity> activityRef;

        /**
         * Keeps only a weak reference to the activity, so a message still queued after the
         * activity is gone does not keep it alive; handleMessage then finds null and returns
         * without doing anything.
         */
        public MessageHandler(ParmSet2Activity mActivity) {
            activityRef = new WeakReference<ParmSet2Activity>(mActivity);
        }

        /**
         * what 0 and 1 record Bluetooth loss and connection in AppConfig and show a toast; what 6
         * carries a reply string in obj. Nothing runs unless the activity is still referenced and
         * active, so replies that arrive after onStop are dropped, not held for later.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                return;
            }
            ParmSet2Activity theActivity = activityRef.get();
            if (theActivity != null && theActivity.active) {
                switch (msg.what) {
                    case 0:
                        AppConfig.getInstance().bleConnected = false;
                        theActivity.commandHelper.showToast(theActivity.getString(R.string.tip_ble_close));
                        break;

                    case 1:
                        AppConfig.getInstance().bleConnected = true;
                        theActivity.commandHelper.showToast(theActivity.getString(R.string.tip_ble_connected));
                        break;

                    // Each check below is a separate if, so one reply can match several of them; a
                    // reply holding both USER: and YES would store the user and also open the
                    // login screen.
                    case 6:

                        //接收到的数据
                        receivedData = (String) msg.obj;
                        Log.e("REC_DATA-->", "接收到数据:" + receivedData);
                        if (receivedData != null) {
                            //连接断开
                            if (receivedData.equals("BREAK;")) {
                                // BREAK; must match the whole reply exactly; a reply with any
                                // extra text around it only reaches the other checks.
                                AppConfig.getInstance().wifiConnected = false;
                                //提示连接已断开
                                theActivity.commandHelper.showToast(theActivity.getString(R.string.tip_wifi_close));
                            }
                            //获取设备ID
                            if (receivedData.indexOf("ID:") != -1) {
                                // The ID is the text between the first ':' and the first ';', so
                                // 'ID:A7;' gives 'A7'. Storing it and sending GETUSER; is the
                                // second step of the DEVID, GETUSER, GETYGAP chain started in
                                // onResume.
                                theActivity.userId = receivedData.substring(receivedData.indexOf(":") + 1, receivedData.indexOf(";"));
                                theActivity.commandHelper.runTask("GETUSER;");
                            }
                            //获取用户
                            if (receivedData.indexOf("USER:") != -1) {
                                // A USER reply may come without a closing ';'. In that case
                                // everything after the first ':' is taken, so 'USER:u1' gives
                                // 'u1'. The value 'NULL' is stored as it is, and the reset dialog
                                // shows it as no bound user.
                                if (receivedData.indexOf(";") != -1) {
                                    theActivity.userName = receivedData.substring(receivedData.indexOf(":") + 1, receivedData.indexOf(";"));
                                } else {
                                    theActivity.userName = receivedData.substring(receivedData.indexOf(":") + 1, receivedData.length());
                                }
                                // Sends the last query of the chain; the GAP reply it brings back
                                // fills the Y offset field.
                                theActivity.commandHelper.runTask("GETYGAP;");
                            }
                            //获取Y间隙距离
                            if (receivedData.contains("GAP:") && receivedData.contains(";")) {
                                String mYGap = receivedData.substring(receivedData.indexOf(":") + 1, receivedData.indexOf(";"));
                                theActivity.yOffsetEdit.setText(mYGap);
                                theActivity.yOffsetEdit.clearFocus();
                            }

                            // NO and YES are found anywhere in the reply text, not only as whole
                            // words, and both checks run on every reply.
                            if (receivedData.indexOf("NO") != -1) {
                                theActivity.commandHelper.showToast(theActivity.getString(R.string.show_state57));
                            }
                            // A reply containing YES shows a toast, opens LoginActivity and
                            // finishes this page, so anything after this point acts on a closing
                            // activity.
                            if (receivedData.indexOf("YES") != -1) {
                                theActivity.commandHelper.showToast(theActivity.getString(R.string.show_state58));
                                theActivity.startActivity(new Intent(theActivity, LoginActivity.class));
                                theActivity.finish();
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles every click wired in onCreate, chosen by view id. Check boxes do not read their
        // own checked state: each one flips its AppConfig flag and then sets the box to match.
        switch (v.getId()) {

            //后退
            case R.id.layout_back:
                finish();
                break;

            //恢复出厂设置
            case R.id.layout_factory_set:
                //密码验证dialog
                final PasswordDialog factorySetDialog = new PasswordDialog(this);
                // The dialog's own edit field and the expected password go to
                // FactoryPasswordCheckListener, which does the comparison and whatever follows it.
                // This method only builds and shows the dialog.
                EditText mFactoryPass = factorySetDialog.editText;
                //给确定按钮设置监听事件
                factorySetDialog.confirmButton.setOnClickListener(new FactoryPasswordCheckListener(this, factorySetDialog, mFactoryPass, factoryPassword));
                /*取消按钮*/
                factorySetDialog.cancelButton.setOnClickListener(new FactoryPasswordDismissListener(this, factorySetDialog));
                String inputFactoryHint = getString(R.string.enter_password);
                factorySetDialog.titleText.setText(inputFactoryHint);
                factorySetDialog.show();
                break;

            //重置用户
            case R.id.layout_reset_user:
                // Builds the reset-user dialog from userId and userName, which the handler fills
                // in from device replies. Both stay null until those replies arrive, so a dialog
                // opened early shows an empty ID and only the bound-user label.
                AlertDialog.Builder builder = new AlertDialog.Builder(ParmSet2Activity.this);
                View dialog_Layout = LayoutInflater.from(ParmSet2Activity.this).inflate(R.layout.reset_user_dialog, null);
                builder.setView(dialog_Layout);
                TextView loginUserView = dialog_Layout.findViewById(R.id.tv_login_user);//在线用户账号
                TextView tvBindUserView = dialog_Layout.findViewById(R.id.tv_bind_user);
                TextView tvId = dialog_Layout.findViewById(R.id.tv_id);
                EditText settingEdit = dialog_Layout.findViewById(R.id.ed_pass);
                Button exitButton = dialog_Layout.findViewById(R.id.bt_cancel);
                Button confirmButton = dialog_Layout.findViewById(R.id.bt_ok);
                //判断请求获取的用户id和绑定用户是否为空
                if (this.userId != null) {
                    tvId.setText("ID:" + this.userId);
                } else {
                    tvId.setText("ID:");
                }
                if (this.userName != null) {
                    // 'NULL' from the device is shown the same way as no user at all: the label
                    // alone, with no name added.
                    if (this.userName.equals("NULL")) {
                        tvBindUserView.setText(getString(R.string.bind_user));
                    } else {
                        tvBindUserView.setText(getString(R.string.bind_user) + this.userName);
                    }
                } else {
                    tvBindUserView.setText(getString(R.string.bind_user));
                }
                //获取SP用户名
                if (!this.prefs.getPreference(ParmSet2Activity.this, "user").equals("0")) {
                    loginUserView.setText(getString(R.string.account) + this.prefs.getPreference(ParmSet2Activity.this, "user"));
                }
                //重置用户取消按钮设置监听事件
                exitButton.setOnClickListener(new ResetUserDismissListener(ParmSet2Activity.this));
                //重置用户确定按钮设置监听事件
                confirmButton.setOnClickListener(new UserIdInputClickListener(ParmSet2Activity.this, settingEdit));
                //显示重置用户dialog
                resetDialog = builder.show();
                break;

            //管理员重置Reset
            case R.id.layout_set_scale:

                // Follows the same steps as the factory dialog, but uses the admin password and
                // the Scale listeners.
                final PasswordDialog setScaleDialog = new PasswordDialog(this);
                EditText mSetScale = setScaleDialog.editText;
                //给确定按钮设置监听事件
                setScaleDialog.confirmButton.setOnClickListener(new ScaleSetPasswordListener(this, setScaleDialog, mSetScale, scalePassword));
                /*取消按钮*/
                setScaleDialog.cancelButton.setOnClickListener(new ScalePasswordDismissListener(this, setScaleDialog));
                String inputScaleHint = getString(R.string.enter_password);
                setScaleDialog.titleText.setText(inputScaleHint);
                setScaleDialog.show();
                break;

            case R.id.sort:
                // Sort stores '1' when switched on and '0' when switched off.
                if (AppConfig.getInstance().sort) {
                    commandHelper.savePreference(appContext, "sort", "0");
                    sortBox.setChecked(false);
                    AppConfig.getInstance().sort = false;
                } else {
                    sortBox.setChecked(true);
                    commandHelper.savePreference(appContext, "sort", "1");
                    AppConfig.getInstance().sort = true;
                }
                break;

            case R.id.rotate:
                // For rotate the stored string is the reverse of the flag: turning it on stores
                // '0' and turning it off stores '1'. Any code that reads the 'rotate' key must
                // keep this mapping.
                if (AppConfig.getInstance().rotate) {
                    commandHelper.savePreference(appContext, "rotate", "1");
                    rotateBox.setChecked(false);
                    AppConfig.getInstance().rotate = false;
                } else {
                    commandHelper.savePreference(appContext, "rotate", "0");
                    rotateBox.setChecked(true);
                    AppConfig.getInstance().rotate = true;
                }
                break;

            case R.id.xmirror:
                // xmirror stores '1' for on and '0' for off.
                if (AppConfig.getInstance().xMirror) {
                    commandHelper.savePreference(appContext, "xmirror", "0");
                    xMirrorBox.setChecked(false);
                    AppConfig.getInstance().xMirror = false;
                } else {
                    commandHelper.savePreference(appContext, "xmirror", "1");
                    xMirrorBox.setChecked(true);
                    AppConfig.getInstance().xMirror = true;
                }
                break;

            case R.id.ymirror:
                // ymirror works like rotate: it stores '0' when turned on and '1' when turned off.
                if (AppConfig.getInstance().yMirror) {
                    commandHelper.savePreference(appContext, "ymirror", "1");
                    yMirrorBox.setChecked(false);
                    AppConfig.getInstance().yMirror = false;
                } else {
                    commandHelper.savePreference(appContext, "ymirror", "0");
                    yMirrorBox.setChecked(true);
                    AppConfig.getInstance().yMirror = true;
                }
                break;

            case R.id.bt_ok:
                // The two fields are handled one after the other and on their own, so a bad value
                // in one does not stop the other from being saved.
                String agNumEditText = agNumEdit.getText().toString();
                String csNumEditText = csNumEdit.getText().toString();
                if (agNumEditText.length() > 0) {
                    // The pattern accepts 0, or an integer with no leading zeros, optionally
                    // followed by a dot and at most two digits. '0.25', '3' and '3.' pass; '01',
                    // '.5' and '1.234' fail.
                    Pattern p = Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$"); // 判断小数点后2位的数字的正则表达式
                    Matcher m = p.matcher(agNumEditText);
                    if (m.matches()) {
                        // Values above 0.5 are capped: '0.8' sets agNum to 0.5, rewrites the field
                        // as '0.5' and stores '0.5', while '0.3' is stored as typed. A rejected
                        // format only shows a toast and leaves agNum and the stored value as they
                        // were.
                        AppConfig.getInstance().agNum = Double.parseDouble(agNumEditText);
                        if (AppConfig.getInstance().agNum > 0.5) {
                            AppConfig.getInstance().agNum = 0.5;
                            agNumEditText = String.valueOf(AppConfig.getInstance().agNum);
                            agNumEdit.setText(agNumEditText);
                            commandHelper.savePreference(appContext, "agNum", agNumEditText);
                        } else {
                            commandHelper.savePreference(appContext, "agNum", agNumEditText);
                        }
                    } else {
                        commandHelper.showToast(getString(R.string.tip_format_wrong));
                    }

                } else {
                    // An empty field resets agNum to 0.0 and stores '0'. onCreate shows a zero
                    // value as an empty field, so the empty state stays the same on reopening.
                    AppConfig.getInstance().agNum = 0.0;
                    agNumEdit.setText("");
                    commandHelper.savePreference(appContext, "agNum", "0");
                }

                if (csNumEditText.length() > 0) {
                    Pattern p = Pattern.compile("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$"); // 判断小数点后2位的数字的正则表达式
                    Matcher m = p.matcher(csNumEditText);
                    if (m.matches()) {
                        // Uses the same parse, the same 0.5 cap and the same storage as agNum,
                        // under the key 'csNum'.
                        AppConfig.getInstance().csNum = Double.parseDouble(csNumEditText);
                        if (AppConfig.getInstance().csNum > 0.5) {
                            AppConfig.getInstance().csNum = 0.5;
                            csNumEditText = String.valueOf(AppConfig.getInstance().csNum);
                            csNumEdit.setText(csNumEditText);
                            commandHelper.savePreference(appContext, "csNum", csNumEditText);
                        } else {
                            commandHelper.savePreference(appContext, "csNum", csNumEditText);
                        }
                    } else {
                        commandHelper.showToast(getString(R.string.tip_format_wrong));
                    }
                } else {
                    // An empty field clears csNum to 0.0 and stores '0', matching the empty-field
                    // display in onCreate.
                    AppConfig.getInstance().csNum = 0.0;
                    csNumEdit.setText("");
                    commandHelper.savePreference(appContext, "csNum", "0");
                }
                break;

            case R.id.cb_cut_center:
                // center_cut works like rotate: it stores '1' when switched off and '0' when
                // switched on.
                if (AppConfig.getInstance().centerCut) {
                    commandHelper.savePreference(appContext, "center_cut", "1");
                    centerCutBox.setChecked(false);
                    AppConfig.getInstance().centerCut = false;
                } else {
                    centerCutBox.setChecked(true);
                    commandHelper.savePreference(appContext, "center_cut", "0");
                    AppConfig.getInstance().centerCut = true;
                }
                break;

            case R.id.cb_traceless_film:
                // The traceless-film box controls the AppConfig flag auto and the 'auto' key,
                // stored as '1' for on and '0' for off.
                if (AppConfig.getInstance().auto) {
                    commandHelper.savePreference(appContext, "auto", "0");
                    tracelessFilmBox.setChecked(false);
                    AppConfig.getInstance().auto = false;
                } else {
                    commandHelper.savePreference(appContext, "auto", "1");
                    tracelessFilmBox.setChecked(true);
                    AppConfig.getInstance().auto = true;
                }
                break;

            case R.id.cb_positioning_film:
                // positioning_film stores '1' for on and '0' for off.
                if (AppConfig.getInstance().positioningFilm) {
                    commandHelper.savePreference(appContext, "positioning_film", "0");
                    positioningFilmBox.setChecked(false);
                    AppConfig.getInstance().positioningFilm = false;
                } else {
                    commandHelper.savePreference(appContext, "positioning_film", "1");
                    positioningFilmBox.setChecked(true);
                    AppConfig.getInstance().positioningFilm = true;
                }
                break;

            case R.id.bt_set:
                // The Y offset is sent only while Bluetooth or Wi-Fi is marked as connected.
                // Otherwise the click does nothing and shows no message.
                String yoffsetEText = yOffsetEdit.getText().toString();
                if (yoffsetEText.length() > 0) {
                    try {
                        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                            // The text is parsed and written back out as a double, so '2' is sent
                            // as 'SETYGAP:2.0;'. Any exception here, including a failed parse,
                            // skips sending and shows the show_state104 toast.
                            commandHelper.runTask("SETYGAP:" + Double.parseDouble(yoffsetEText) + ";");
                        }
                    } catch (Exception e) {
                        commandHelper.showToast(getString(R.string.show_state104));
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏软键盘，弹出时平移界面
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature is called before setContentView, which Android requires for the
        // no-title feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityTracker activityTracker = ActivityTracker.getInstance();
        // Registering with ActivityTracker lets finishAll close this page; onDestroy removes it
        // again.
        activityTracker.addActivity(this);
        AppContextHolder contextHolder = AppContextHolder.instance;
        // With no context holder, or with state -1, every tracked activity is closed and the
        // app restarts from the splash screen. state 1 runs the date check instead.
        if (contextHolder == null) {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else if (contextHolder.state == 1) {
            DateUtils.initLanguage(this);
        } else if (contextHolder.state == -1) {
            ActivityTracker.getInstance().finishAll();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        // After finish() in the restart branches, this method still goes on to set up the views
        // and listeners, because finish only takes effect after onCreate returns.
        setContentView(R.layout.activity_parmset2);
        AppInitializer.getInstance().init(getApplicationContext(), this);
        DateUtils.setContentFitsSystemWindows(this, true);
        DateUtils.setTransparentStatusBar(this);
        // commandHelper and receiver must be set here, before any click or resume, because onClick
        // and onResume use both directly.
        commandHelper = new TipHelper(this);
        //处理消息的Handler实例
        receiver = new MessageHandler(this);
        appContext = getApplicationContext();

        //判断是否显示恢复出厂设置
        featureChecker = new PreferenceStore(getApplicationContext());
        //恢复出厂设置layout
        factorySetLayout = findViewById(R.id.layout_factory_set);
        //管理员重置Reset
        setScaleLayout = findViewById(R.id.layout_set_scale);
        //重置用户
        resetUserLayout = findViewById(R.id.layout_reset_user);
        //OK按钮
        okButton = findViewById(R.id.bt_ok);
        //设置按钮
        setButton = findViewById(R.id.bt_set);
        //后退按钮
        backLayout = findViewById(R.id.layout_back);
        //csNum输入框
        csNumEdit = findViewById(R.id.ed_cs);
        //agNum输入框
        agNumEdit = findViewById(R.id.ed_ag);
        //排序按钮
        sortBox = findViewById(R.id.sort);
        //旋转按钮
        rotateBox = findViewById(R.id.rotate);
        //y轴偏移输入框
        yOffsetEdit = findViewById(R.id.ed_y_offset);
        //图案X镜像
        xMirrorBox = findViewById(R.id.xmirror);
        //图案Y镜像
        yMirrorBox = findViewById(R.id.ymirror);
        //居中裁刀
        centerCutBox = findViewById(R.id.cb_cut_center);
        //打印无痕膜
        tracelessFilmBox = findViewById(R.id.cb_traceless_film);
        //打印带定位膜
        positioningFilmBox = findViewById(R.id.cb_positioning_film);
        //给管理员重置按钮设置监听事件
        setScaleLayout.setOnClickListener(this);
        //给重置用户按钮设置监听事件
        resetUserLayout.setOnClickListener(this);
        //给OK按钮设置监听事件
        okButton.setOnClickListener(this);
        //给后退按钮设置监听事件
        backLayout.setOnClickListener(this);
        //给排序按钮设置监听事件
        sortBox.setOnClickListener(this);
        //给旋转图案按钮设置监听事件
        rotateBox.setOnClickListener(this);
        //给打印无痕膜按钮设置监听事件
        tracelessFilmBox.setOnClickListener(this);
        //给打印带定位膜按钮设置监听事件
        positioningFilmBox.setOnClickListener(this);
        //图案X镜像
        xMirrorBox.setOnClickListener(this);
        //图案Y镜像
        yMirrorBox.setOnClickListener(this);
        //居中裁刀
        centerCutBox.setOnClickListener(this);
        //设置按钮监听事件
        setButton.setOnClickListener(this);

        // The factory-reset entry is shown and clickable only when isAutoKnife is true. Otherwise
        // it is hidden and its listener removed, so onClick never receives layout_factory_set.
        if (featureChecker.isAutoKnife()) {
            factorySetLayout.setVisibility(View.VISIBLE);
            factorySetLayout.setOnClickListener(this);
        } else {
            factorySetLayout.setVisibility(View.GONE);
            factorySetLayout.setOnClickListener(null);
        }
        // A zero value is shown as an empty field, which matches how the OK button turns an empty
        // field into 0.
        if (AppConfig.getInstance().agNum == 0) {
            agNumEdit.setText("");
        } else {
            agNumEdit.setText(String.valueOf(AppConfig.getInstance().agNum));
        }

        if (AppConfig.getInstance().csNum == 0) {
            csNumEdit.setText("");
        } else {
            csNumEdit.setText(String.valueOf(AppConfig.getInstance().csNum));
        }

        // The check boxes are set from the in-memory AppConfig flags, not from the stored
        // preference strings, so a key stored in reverse (such as rotate) does not affect what is
        // shown here.
        if (AppConfig.getInstance().rotate) {
            rotateBox.setChecked(true);
        } else {
            rotateBox.setChecked(false);
        }
        if (AppConfig.getInstance().sort) {
            sortBox.setChecked(true);
        } else {
            sortBox.setChecked(false);
        }

        if (AppConfig.getInstance().xMirror) {
            xMirrorBox.setChecked(true);
        } else {
            xMirrorBox.setChecked(false);
        }

        if (AppConfig.getInstance().yMirror) {
            yMirrorBox.setChecked(true);
        } else {
            yMirrorBox.setChecked(false);
        }

        if (AppConfig.getInstance().centerCut) {
            centerCutBox.setChecked(true);
        } else {
            centerCutBox.setChecked(false);
        }

        if (AppConfig.getInstance().auto) {
            tracelessFilmBox.setChecked(true);
        } else {
            tracelessFilmBox.setChecked(false);
        }
        if (AppConfig.getInstance().positioningFilm) {
            positioningFilmBox.setChecked(true);
        } else {
            positioningFilmBox.setChecked(false);
        }
    }

    //设置默认为竖屏
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //竖屏设置
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing active makes the handler ignore any message delivered during teardown.
        // removeCallbacksAndMessages(null) then drops everything still queued on it.
        active = false;
        //从Activity管理中移除
        ActivityTracker.getInstance().removeActivity(this);
        if (receiver != null) {
            //移除队列里所有消息
            receiver.removeCallbacksAndMessages(null);
        }
    }

    //重写onKeyDown方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page and still passes the event on to the superclass; other keys go
        // straight to it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //finish当前activity
                finish();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;

        // The handler is placed in ConnectionHub only while a link is marked as up, and in the
        // same case DEVID; is sent, which starts the ID, USER, GAP reply chain handled in
        // MessageHandler.
        if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
            //将Handler传递到ConnectionHub中
            ConnectionHub.getInstance().handler = receiver;
            //发送“DEVID”指令获取设备ID
            if (AppConfig.getInstance().bleConnected || AppConfig.getInstance().wifiConnected) {
                commandHelper.runTask("DEVID;");
            }
        }
        //启动BT链接状态监控
        if (disconnectWatcher == null) {
            // The watcher is created once per start and cleared in onStop, so each resume after a
            // stop registers a new one, while a resume without a stop in between keeps the
            // existing one.
            disconnectWatcher = new BluetoothDisconnectWatcher(this, receiver);
            disconnectWatcher.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // With active cleared here, device replies that arrive while the page is hidden are
        // ignored by the handler instead of updating fields.
        active = false;
        //停止BT链接状态监控
        if (disconnectWatcher != null) {
            disconnectWatcher.unregister();
            disconnectWatcher = null;
        }
    }

    @Override
    public boolean isBaseOnWidth() {
        // Returning false makes AutoSize scale this screen by its height rather than its width.
        return false;
    }

    @Override
    public float getSizeInDp() {
        // The design size in dp that the height-based scaling works from.
        return 750;
    }
}
