/*
 * When the user confirms a dialog, opens the verify-code screen. It passes the forgot-password
 * task's activity, contact type and email or phone, plus the code and user_id read from the stored
 * JSON response. If reading those fields throws a JSONException, it is printed and the screen is
 * not opened.
 */
package app.listeners;

import com.ixdera.LoginActivity;
import com.ixdera.LoginActivity.ForgotPasswordTask;

import app.util.ApiHelper;
import app.util.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginConfirmCallback implements DialogHelper.OnOkListener {
    public final ForgotPasswordTask forgotPasswordTask;
    public final JSONObject response;

    public LoginConfirmCallback(ForgotPasswordTask task, JSONObject data) {
        this.forgotPasswordTask = task;
        this.response = data;
    }

    @Override
    public void onOk() {
        try {
            LoginActivity.openVerifyCodeScreen(forgotPasswordTask.activity,
                    forgotPasswordTask.contactType,
                    ApiHelper.getStringOrEmpty(response, "code"),
                    ApiHelper.getStringOrEmpty(response, "user_id"),
                    forgotPasswordTask.emailOrPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
