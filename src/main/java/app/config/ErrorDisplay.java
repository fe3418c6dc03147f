/*
 * Maps integer error codes to localized string resources and shows them through
 * StringUtils.showMessage, passing along the activity and itself. Codes outside 1 to 21 show
 * nothing, and showToast displays arbitrary text directly.
 */
package app.config;

import android.app.Activity;
import android.widget.Toast;

import app.util.StringUtils;

import com.ixderex.phonecut_t.R;

/**
 * 根据接口错误码 code，展示本地多语言错误提示。
 * 使用方式：
 * new ErrorDisplay(this).showError(code);
 */
public class ErrorDisplay {

    /**
     * Supplied by the constructor as the context for every message and toast.
     */
    public Activity activity;

    public ErrorDisplay(Activity activity) {
        this.activity = activity;
    }

    /**
     * 根据错误码显示对应的本地多语言提示
     */
    public void showError(int code) {
        // Several codes share a message: 1 and 3 both show error_parm_incorrect, and 5 and 19 both
        // show error_call_fails, so changing one of those strings affects both codes.
        switch (code) {
            case 1:
                // Every case hands this instance to StringUtils.showMessage as the third argument,
                // alongside the activity and a resource id.
                StringUtils.showMessage(activity, R.string.error_parm_incorrect, this);
                break;
            case 2:
                StringUtils.showMessage(activity, R.string.error_api_name, this);
                break;
            case 3:
                StringUtils.showMessage(activity, R.string.error_parm_incorrect, this);
                break;
            case 4:
                StringUtils.showMessage(activity, R.string.error_data_unexit, this);
                break;
            case 5: // 调用失败
                StringUtils.showMessage(activity, R.string.error_call_fails, this);
                break;
            case 6: // 账号停用
                StringUtils.showMessage(activity, R.string.error_account_disabled, this);
                break;
            case 7: // 账号不存在
                StringUtils.showMessage(activity, R.string.error_account_unexit, this);
                break;
            case 8: // 错误的密码
                StringUtils.showMessage(activity, R.string.error_incorrect_pass, this);
                break;
            case 9: // 账号不合法
                StringUtils.showMessage(activity, R.string.error_account_invalid, this);
                break;
            case 10:
                StringUtils.showMessage(activity, R.string.error_number_insufficient_length, this);
                break;
            case 11: // 账号已存在
                StringUtils.showMessage(activity, R.string.error_account_exit, this);
                break;
            case 12: // 注册码不存在
                StringUtils.showMessage(activity, R.string.error_register_code_unexit, this);
                break;
            case 13: // 注册码已被使用
                StringUtils.showMessage(activity, R.string.error_register_code_usabled, this);
                break;
            case 14: // 注册失败
                StringUtils.showMessage(activity, R.string.error_register_fails, this);
                break;
            case 15:
                // Codes 15, 16 and 21 reuse the consumable_code_tip strings rather than the error_
                // ones.
                StringUtils.showMessage(activity, R.string.consumable_code_tip2, this);
                break;
            case 16:
                StringUtils.showMessage(activity, R.string.consumable_code_tip3, this);
                break;
            case 17: // 当天下载次数超过上限
                StringUtils.showMessage(activity, R.string.error_daily_maximum_downloads_exceeded, this);
                break;
            case 18: // 可下载次数不足
                StringUtils.showMessage(activity, R.string.error_insufficient_downloads, this);
                break;
            case 19:
                StringUtils.showMessage(activity, R.string.error_call_fails, this);
                break;
            case 20: // 异地登录
                StringUtils.showMessage(activity, R.string.error_long_distance_login, this);
                break;

            case 21:
                StringUtils.showMessage(activity, R.string.consumable_code_tip8, this);
                break;
            // An unknown code, such as 0 or a negative value, lands here and nothing is shown.
            default:
                break;
        }
    }

    /**
     * Shows msg as-is with LENGTH_SHORT, bypassing the code table and StringUtils.showMessage.
     */
    public void showToast(String msg) {
        android.widget.Toast.makeText(activity, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

}
