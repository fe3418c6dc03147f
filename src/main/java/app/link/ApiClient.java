/*
 * Turns numbered request types into asynchronous HTTP calls on a shared OkHttp client and reports
 * each outcome as an Android Message on the caller's Handler. sendRequest picks a base endpoint
 * from the server number. The request type then decides the call: a form post built from fields of
 * the JSON string, a JSON post, a plain GET, or a call to a printer host on port 8090. Every call
 * is enqueued, so results arrive on OkHttp callback threads and are forwarded through a
 * WeakReference to the Handler; if the Handler is gone, the result is dropped. A success carries
 * the type in what and the body text in obj; most failures arrive as empty messages coded 1020,
 * 1022, 1023 or 13.
 */
package app.link;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.config.AppConfig;
import app.config.HttpClientHolder;
import app.util.Util;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {

    /**
     * Content type for postJson bodies; because the charset is declared, string bodies are encoded
     * as UTF-8.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    /**
     * Entry point: server 1 or 2 selects a fixed host, 3 reads the server URL from AppConfig, and
     * any other value uses the default host. Any exception thrown while reading the JSON or
     * building the request, such as a JSONException for a missing key, is caught below and
     * reported as an empty 1022 message.
     */
    public static void sendRequest(final Handler resultHandler, final int server, final int type, final String json) {
        // Wrapped once and handed to every helper, so no pending callback keeps the Handler
        // reachable.
        final WeakReference<Handler> handler = new WeakReference<Handler>(resultHandler);
        try {
            String url;
            switch (server) {
                case 1:
                    url = "https://"+"region1.appserver.example"+"/api/appapi";
                    break;
                case 2:
                    url = "https://"+"region2.altserver.example"+"/api/appapi";
                    break;
                case 3:
                    // Read at call time, so a changed server URL applies from the next request on.
                    url = AppConfig.getInstance().getServerUrl() + "/api/appapi";
                    break;
                default:
                    url = "https://"+"main.appserver.example"+"/api/appapi";
                    break;
            }

            // Types 1011, 1013 to 1015, 1021, 1012, 17, 14, 15 and 16 ignore the computed url and
            // take their target from the JSON or a printer ip.
            switch (type) {
                case 1011:
                case 1013:
                case 1014:
                case 1015:
                    // These GET types need a complete "url" in the JSON; the type also picks the
                    // charset that getText decodes with.
                    JSONObject oo = new JSONObject(json);
                    final String url1 = oo.getString("url");
                    getText(handler, url1, type);
                    break;
                case 1000:
                    requestLogin(handler, url, json, 1000);
                    break;
                case 1001:
                    requestAccount(handler, url, json, 1001);
                    break;
                case 1006:
                    requestRegister(handler, url, json, 1006);
                    break;
                case 1002:
                    requestUse(handler, url, json, 1002);
                    break;
                case 1003:
                    requestSetPassword(handler, url, json, 1003);
                    break;
                case 1004:
                    requestLocation(handler, url, json, 1004);
                    break;
                case 1009:
                    requestCut(handler, url, json, 1009);
                    break;
                case 1010:
                    requestUpgrade(handler, url, json, 1010);
                    break;
                case 1032:
                    requestBrandList(handler, url, json, 1032);
                    break;
                case 1033:
                    requestModelList(handler, url, json, 1033);
                    break;
                case 1034:
                    requestMembraneList(handler, url, json, 1034);
                    break;
                case 1035:
                    requestKeywordSearch(handler, url, json, 1035);
                    break;
                case 1036:
                    requestBrandKeywordSearch(handler, url, json, 1036);
                    break;
                case 1037:
                    requestCutRecord(handler, url, json, 1037);
                    break;
                // 1043 and 1027 build their small form bodies inline rather than through a helper
                // method.
                case 1043:
                    JSONObject object = new JSONObject(json);
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("name", "getparent");
                    builder.add("user", object.getString("user"));
                    postForm(handler, url, builder.build(), 1043);
                    break;
                case 1027:
                    JSONObject json2 = new JSONObject(json);
                    FormBody.Builder builder2 = new FormBody.Builder();
                    builder2.add("name", "getCat");
                    builder2.add("token", json2.getString("token"));
                    postForm(handler, url, builder2.build(), 1027);
                    break;
                // Only "code" is copied into a fresh JSON body, which is posted to the input's
                // "url"; for example {"code":"A1","url":U} sends {"code":"A1"} to U.
                case 1021:
                    JSONObject jo = new JSONObject(json);
                    String j = jo.getString("code");
                    String shakeUrl = jo.getString("url");
                    JSONObject o = new JSONObject();
                    o.put("code", j);
                    postJson(handler, shakeUrl, o.toString(), 1021);
                    break;
                case 1012:
                    postPrinterLogin(handler, json, 1012);
                    break;
                case 17:
                    uploadOrderImage(handler, json, 17);
                    break;
                case 14:
                    requestPrintTool(handler, json, 14);
                    break;
                case 15:
                case 16:
                    checkConnection(handler, json, type);
                    break;
                // An unknown type starts no request and sends no message to the Handler.
                default:
                    break;
            }
        } catch (Exception e) {
            // Only synchronous failures reach this catch; failures inside the async callbacks are
            // reported by those callbacks.
            e.printStackTrace();
            postEmptyResult(handler, 1022);
        }
    }

    /**
     * get请求
     */
    public static void getText(final WeakReference<Handler> handler,
                               final String url, int type) {
        // Sends an async GET and reads the whole body as text line by line before posting it under
        // the given type.
        OkHttpClient client = HttpClientHolder.getClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // Copied into a final local so the anonymous callback can read it.
        final int what = type;
        client.newCall(request).enqueue(new Callback() {
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // A successful response without a body posts nothing at all.
                        if (response.body() != null) {
                            InputStream in = response.body().byteStream();
                            BufferedReader reader;
                            // Types 1013, 1014 and 1015 are decoded as UTF-8; every other type,
                            // including 1011 and printer-tool code 14, is decoded as GBK.
                            if (what == 1013 || what == 1015
                                    || what == 1014) {
                                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                            } else {
                                reader = new BufferedReader(new InputStreamReader(in, "GBK"));
                            }
                            StringBuffer sb = new StringBuffer();
                            String line = null;
                            // readLine drops line terminators and lines are joined with no
                            // separator, so "a\nb\n" becomes "ab" before trimming.
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                            String result = sb.toString().trim();
                            postResult(handler, what, result);
                        }
                    } else {
                        // A non-2xx status goes through postError with no exception, which yields
                        // 1022.
                        postError(handler, null);
                    }
                } catch (Exception e) {
                    postError(handler, null);
                } finally {
                    // Runs on every path, so the response body is released even after a decoding
                    // error.
                    response.close();
                }
            }

            public void onFailure(Call call, IOException exception) {
                // Logs the request type for failed transport calls before the error is mapped.
                Log.e("what==", what+"");
                postError(handler, exception);
            }

        });

    }

    /**
     * 登录
     */
    public static void requestLogin(final WeakReference<Handler> handler,
                                    final String url, final String json, final int type)
            throws JSONException {
        // Unlike the other form builders, the form's "name" action comes from the JSON's
        // "loginVer" value instead of a fixed string.
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        // Each getString throws JSONException for a missing key; sendRequest catches it and
        // reports 1022.
        builder.add("name", object.getString("loginVer"));
        builder.add("user", object.getString("user"));
        builder.add("pass", object.getString("pass"));
        postForm(handler, url, builder.build(), type);
    }

    /**
     * 账号
     */
    public static void requestAccount(final WeakReference<Handler> handler,
                                      final String url, final String json, final int type)
            throws JSONException {
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        // Sends the user and token under the fixed action "account".
        builder.add("name", "account");
        builder.add("user", object.getString("user"));
        builder.add("token", object.getString("token"));
        postForm(handler, url, builder.build(), type);
    }

    /**
     * 注册
     */
    public static void requestRegister(final WeakReference<Handler> handler,
                                       final String url, final String json, final int type)
            throws JSONException {
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        // Only name1 passes through Util.encode before the form body applies its own encoding; the
        // other fields are added as given.
        builder.add("name", "register");
        builder.add("user", object.getString("user"));
        builder.add("name1", Util.encode(object.getString("name1")));
        builder.add("Phone", object.getString("Phone"));
        builder.add("key", object.getString("key"));
        builder.add("pass", object.getString("pass"));
        postForm(handler, url, builder.build(), type);
    }

    /**
     * 使用 key
     */
    public static void requestUse(final WeakReference<Handler> handler,
                                  final String url, final String json, final int type)
            throws JSONException {
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        // Pairs user and token with the key that is being used.
        builder.add("name", "use");
        builder.add("user", object.getString("user"));
        builder.add("token", object.getString("token"));
        builder.add("key", object.getString("key"));
        postForm(handler, url, builder.build(), type);
    }

    /**
     * 位置提交
     */
    public static void requestLocation(final WeakReference<Handler> handler,
                                       final String url, final String json, final int type)
            throws JSONException {
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        // The four place names go through Util.encode; the coordinates and precision are sent as
        // the strings found in the JSON.
        builder.add("name", "location");
        builder.add("user", object.getString("user"));
        builder.add("country", Util.encode(object.getString("country")));
        builder.add("province", Util.encode(object.getString("province")));
        builder.add("city", Util.encode(object.getString("city")));
        builder.add("street", Util.encode(object.getString("street")));
        builder.add("latitude", object.getString("latitude"));
        builder.add("longitude", object.getString("longitude"));
        builder.add("precision", object.getString("precision"));
        postForm(handler, url, builder.build(), type);
    }

    /**
     * 密码提交
     */
    public static void requestSetPassword(final WeakReference<Handler> handler,
                                          final String url, final String json, final int type)
            throws JSONException {
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        // No user field is sent; the token alone identifies the account for the new password.
        builder.add("name", "setpass");
        builder.add("token", object.getString("token"));
        builder.add("newpass", object.getString("newpass"));
        postForm(handler, url, builder.build(), type);
    }

    /**
     *裁切
     */
    public static void requestCut(final WeakReference<Handler> handler,
                                  final String url, final String json, final int type)
            throws JSONException {
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("name", "cut");
        builder.add("token", object.getString("token"));
        // getInt needs a value convertible to int, otherwise it throws JSONException; the int is
        // sent as decimal text.
        builder.add("membrane_id", String.valueOf(object.getInt("membrane_id")));
        postForm(handler, url, builder.build(), type);
    }

    /**
     * 升级
     */
    public static void requestUpgrade(final WeakReference<Handler> handler,
                                      final String url, final String json, final int type)
            throws JSONException {
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        // The JSON keys "user" and "projectName" are sent under the form names "username" and
        // "projectname".
        builder.add("name", "targetedupgrade");
        builder.add("username", object.getString("user"));
        builder.add("projectname", object.getString("projectName"));
        postForm(handler, url, builder.build(), type);
    }

    /**
     * 品牌列表
     */
    public static void requestBrandList(final WeakReference<Handler> handler,
                                        final String url, final String json, final int type)
            throws JSONException {
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("name", "getBrandList");
        builder.add("token", object.getString("token"));
        // Paging and category values must be ints in the JSON and are sent as decimal strings.
        builder.add("page_size", String.valueOf(object.getInt("page_size")));
        builder.add("cat_id", String.valueOf(object.getInt("cat_id")));
        builder.add("page", String.valueOf(object.getInt("page")));
        postForm(handler, url, builder.build(), type);
    }

    /**
     * 机型列表
     */
    public static void requestModelList(final WeakReference<Handler> handler,
                                        final String url, final String json, final int type)
            throws JSONException {
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("name", "getModelList");
        builder.add("token", object.getString("token"));
        // Same paging scheme as the brand list, filtered by brand_id.
        builder.add("brand_id", String.valueOf(object.getInt("brand_id")));
        builder.add("page_size", String.valueOf(object.getInt("page_size")));
        builder.add("page", String.valueOf(object.getInt("page")));
        postForm(handler, url, builder.build(), type);
    }

    /**
     * 膜列表
     */
    public static void requestMembraneList(final WeakReference<Handler> handler,
                                           final String url, final String json, final int type)
            throws JSONException {
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("name", "getMembraneList");
        builder.add("token", object.getString("token"));
        // Same paging scheme, filtered by model_id.
        builder.add("model_id", String.valueOf(object.getInt("model_id")));
        builder.add("page_size", String.valueOf(object.getInt("page_size")));
        builder.add("page", String.valueOf(object.getInt("page")));
        postForm(handler, url, builder.build(), type);
    }

    /**
     * 搜索
     */
    public static void requestKeywordSearch(final WeakReference<Handler> handler,
                                            final String url, final String json, final int type)
            throws JSONException {
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        // Searches by category; the keyword passes through Util.encode.
        builder.add("name", "searchKeyword");
        builder.add("token", object.getString("token"));
        builder.add("cat_id", String.valueOf(object.getInt("cat_id")));
        builder.add("keyword", Util.encode(object.getString("keyword")));
        postForm(handler, url, builder.build(), type);
    }

    /**
     * 品牌搜索
     */
    public static void requestBrandKeywordSearch(
            final WeakReference<Handler> handler, final String url,
            final String json, final int type) throws JSONException {
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        // Uses the same "searchKeyword" action as requestKeywordSearch and adds brand_id to narrow
        // the search.
        builder.add("name", "searchKeyword");
        builder.add("token", object.getString("token"));
        builder.add("brand_id", String.valueOf(object.getInt("brand_id")));
        builder.add("cat_id", String.valueOf(object.getInt("cat_id")));
        builder.add("keyword", Util.encode(object.getString("keyword")));
        postForm(handler, url, builder.build(), type);
    }

    /**
     * 切膜记录
     */
    public static void requestCutRecord(final WeakReference<Handler> handler,
                                        final String url,
                                        final String json, final int type) throws JSONException {
        JSONObject object = new JSONObject(json);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("name", "cutRecord");
        builder.add("token", object.getString("token"));
        // This request reads and sends "pageSize" where the list requests use "page_size"; the
        // JSON must use the matching key.
        builder.add("pageSize", String.valueOf(object.getInt("pageSize")));
        builder.add("page", String.valueOf(object.getInt("page")));
        // The dates are passed through in whatever text form the caller supplied.
        builder.add("start_date", object.getString("start_date"));
        builder.add("end_date", object.getString("end_date"));
        postForm(handler, url, builder.build(), type);
    }

    /**
     * post请求
     */
    public static void postJson(final WeakReference<Handler> handler,
                                final String url, String json, final int type) {
        // A null body is replaced by an empty string, so the request still goes out as a
        // zero-length JSON post.
        if (json == null)
            json = "";
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        OkHttpClient client = HttpClientHolder.getClient();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // string() reads the whole body at once; unlike getText, line breaks
                            // are kept and the text is not trimmed.
                            String result = response.body().string();
                            postResult(handler, type, result);
                        }
                    } else {
                        // A non-2xx status or an exception while reading yields postError with no
                        // exception, which is 1022.
                        postError(handler, null);
                    }
                } catch (Exception e) {
                    postError(handler, null);
                } finally {
                    response.close();
                }
            }

            public void onFailure(Call call, IOException exception) {
                // Transport failures keep their exception type, so postError can tell timeouts and
                // refused connections apart.
                postError(handler, exception);
            }
        });

    }

    /**
     * Shared sender for every form-based request; it posts the body to url and forwards the raw
     * response text under type.
     */
    public static void postForm(final WeakReference<Handler> handler,
                                String url, FormBody formBody, final int type) {

        OkHttpClient client = HttpClientHolder.getClient();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A successful status with a null body posts nothing.
                        postError(handler, null);
                    } else if (response.body() != null) {
                        String result = response.body().string();
                        postResult(handler, type, result);
                    }
                } catch (Exception e) {
                    postError(handler, null);
                } finally {
                    response.close();
                }
            }

            public void onFailure(Call call, IOException exception) {
                postError(handler, exception);
            }
        });
    }

    /**
     * 打印订单
     */
    public static void uploadOrderImage(final WeakReference<Handler> resultHandler, final String json, final int code) throws JSONException {
        // All four keys are required; a missing one throws JSONException before any request is
        // sent.
        JSONObject jo = new JSONObject(json);
        String img = jo.getString("img");
        String type = jo.getString("type");
        String imageName = jo.getString("imageName");
        String ip = jo.getString("ip");
        final WeakReference<Handler> handler = resultHandler;

        // img is added as a plain text form field, not as a file part, so it must already be a
        // string.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("img", img)
                .addFormDataPart("type", type)
                .addFormDataPart("imageName", imageName)
                .build();
        OkHttpClient client = HttpClientHolder.getClient();
        // Targets the printer host over plain HTTP on port 8090 at the createOrder path.
        Request request = new Request.Builder().url("http://" + ip + ":8090/rest/createOrder")
                .method("POST", requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            String result = response.body().string().trim();
                            postResult(handler, code, result);
                        }
                    } else {
                        // Every failure path here posts code 13 instead of using postError, so
                        // timeouts, refused connections and bad statuses all look the same.
                        postEmptyResult(handler, 13);
                    }
                } catch (Exception e) {
                    postEmptyResult(handler, 13);
                } finally {
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                // Uses the method parameter directly; it holds the same reference as handler.
                postEmptyResult(resultHandler, 13);
            }
        });
    }

    /**
     * 打印登录
     */
    public static void postPrinterLogin(final WeakReference<Handler> handler, final String json, final int type) throws JSONException {
        JSONObject jo = new JSONObject(json);
        String url = jo.getString("url");
        // Renames "user" and "pass" to "username" and "password", copies "type", and posts the
        // result as JSON to the "url" given in the input.
        JSONObject object = new JSONObject();
        object.put("username", jo.getString("user"));
        object.put("password", jo.getString("pass"));
        object.put("type", jo.getString("type"));
        postJson(handler, url, object.toString(), type);
    }

    /**
     * 获取打印工具
     */
    public static void requestPrintTool(final WeakReference<Handler> resultHandler, final String json, final int code) throws JSONException {
        JSONObject jo = new JSONObject(json);
        String type = jo.getString("type");
        String ip = jo.getString("ip");
        // type becomes the last path segment; code 14 is not one of getText's UTF-8 types, so the
        // reply is decoded as GBK.
        getText(resultHandler, "http://" + ip + ":8090/rest/printTool/" + type, code);
    }

    /**
     * 检测连接
     */
    public static void checkConnection(final WeakReference<Handler> resultHandler, final String json, final int type) throws JSONException {
        // ip is kept only for comparison with the reply and is never used to build the request,
        // which goes to url.
        JSONObject jo = new JSONObject(json);
        String url = jo.getString("url");
        final String ip = jo.getString("ip");
        OkHttpClient client = HttpClientHolder.getClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // Transport failures are ignored, so the Handler gets no message when the target cannot be
        // reached.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            String result = response.body().string().trim();
                            // Type 16 posts ip only when the reply JSON has "type" equal to
                            // "success". Type 15 posts only when the trimmed body equals ip
                            // exactly, so a body of " X\n" matches ip "X".
                            switch (type) {
                                case 16:
                                    JSONObject jo1 = new JSONObject(result);
                                    if ("success".equals(jo1.optString("type")))
                                        postResult(resultHandler, type, ip);
                                    break;
                                case 15:
                                    if (ip.equals(result))
                                        postResult(resultHandler, type, result);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Takes a raw WeakReference and casts its referent; obtainMessage takes a Message from the
     * Handler's pool.
     */
    public static void postResult(WeakReference handler, int type, String result) {
        Handler h = (Handler) handler.get();
        if (h != null) {
            Message message = h.obtainMessage();
            message.what = type;
            message.obj = result;
            h.sendMessage(message);
        }
    }

    /**
     * Sends only the code, with obj left empty; the handler must not expect data for these codes.
     */
    public static void postEmptyResult(WeakReference<Handler> handler, int type) {
        Handler h = handler.get();
        if (h != null) {
            Message message = h.obtainMessage();
            message.what = type;
            h.sendMessage(message);
        }
    }

    /**
     * Maps failures to codes: no exception (bad status or reading error) gives 1022, a
     * SocketTimeoutException gives 1020, a ConnectException gives 1023, and any other IOException
     * gives 1022.
     */
    public static void postError(WeakReference handler, IOException exception) {
        if (exception == null) {
            postEmptyResult(handler, 1022);
        } else if (exception instanceof SocketTimeoutException) {
            postEmptyResult(handler, 1020);
        } else if (exception instanceof ConnectException) {
            postEmptyResult(handler, 1023);
        } else {
            postEmptyResult(handler, 1022);
        }
    }
}
