/*
 * Connects an OkHttp request for the brand image screen to the activity's handler. A response
 * posts its body text under the what code given at construction. A failure posts one of three
 * fixed codes chosen by the exception type. Both callbacks run on OkHttp's thread, and the handler
 * passes the result to the thread it belongs to.
 */
package app.ui.listener;

import android.os.Message;
import android.util.Log;

import app.util.StringUtils;

import com.ixderex.phonecut_t.BrandImageActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class HttpResponseCallback implements Callback {
    private final BrandImageActivity activity;
    private final int messageWhat;

    public HttpResponseCallback(BrandImageActivity activity, int messageWhat) {
        this.activity = activity;
        this.messageWhat = messageWhat;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Every HTTP response reaches here, error statuses included, and the whole body is read
        // into memory as one string.
        String data = response.body().string();
        response.body().close();
        Message message = new Message();
        message.what = messageWhat;
        message.obj = data;
        this.activity.handler.sendMessage(message);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("error==", StringUtils.builder("").append(e.toString()).toString());
        // Timeouts and refused connections get their own codes and anything else gets a third;
        // none of these failure messages carries an obj.
        if (e instanceof SocketTimeoutException) {
            Message message = new Message();
            message.what = 1020;
            this.activity.handler.sendMessage(message);
        } else if (e instanceof ConnectException) {
            Message message2 = new Message();
            message2.what = 1023;
            this.activity.handler.sendMessage(message2);
        } else {
            Message message3 = new Message();
            message3.what = 1022;
            this.activity.handler.sendMessage(message3);
        }
    }
}
