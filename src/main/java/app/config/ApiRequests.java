/*
 * Wraps each server request in a method that packs its arguments into a JSON object under fixed
 * key names, then passes the handler, the server index, a numeric request code and the JSON text
 * to ApiClient.sendRequest. The methods share no state and return nothing. With org.json, putting
 * a null string removes that key, so null text arguments are left out of the body rather than sent
 * as null. If building the JSON throws, the stack trace is printed and no request is sent.
 */
package app.config;

import android.os.Handler;

import app.link.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

// 通过接口统一管理类接口
//submitImage
//sendLogin
//sendTypeIp
//fetchUrl
//listBrandProducts
//getMembraneInfo
//listModelProducts
//getProjectInfo
//submitUrl
//listCategoryProducts
//searchCategory
//searchBrandCategory
//listProductsByDate
public class ApiRequests {

    /**
     * Sends request code 17 with the image data, its type and name, and an ip value.
     */
    public void submitImage(Handler handler, int server, String img, String type, String imageName, String ip) {
        try {
            JSONObject json = new JSONObject();
            json.put("img", img);
            json.put("type", type);
            json.put("imageName", imageName);
            json.put("ip", ip);

                ApiClient.sendRequest(handler, server, 17, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();


        }
    }

    // ===============================
    // 1001：登录
    // ===============================
    public void sendLogin(Handler handler, int server, String user, String token) {
        // Request 1001 carries the user name and token exactly as given; nothing is checked or
        // encoded here before sending.
        try {
            JSONObject json = new JSONObject();
            json.put("user", user);
            json.put("token", token);

            ApiClient.sendRequest(handler, server, 1001, json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Request 14 sends the type and ip strings, the same pair that submitImage includes alongside
     * its image fields.
     */
    public void sendTypeIp(Handler handler, int server, String type, String ip) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("ip", ip);

            ApiClient.sendRequest(handler, server, 14, json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 1015 sends a single url field; submitUrl builds the same one-field body under code
     * 1011, so only the code tells the two apart.
     */
    public void fetchUrl(Handler handler, int server, String url) {
        try {
            JSONObject json = new JSONObject();
            json.put("url", url);

            ApiClient.sendRequest(handler, server, 1015, json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ============================
    // 1033
    // ============================
    public void listBrandProducts(
            Handler handler,
            int server,
            String token,
            int brand_id,
            int page_size,
            int page) {

        // Request 1033 pages through items for one brand_id; page and page_size go as JSON
        // numbers, so no string conversion happens here.
        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("brand_id", brand_id);
            json.put("page_size", page_size);
            json.put("page", page);

            ApiClient.sendRequest(handler, server, 1033, json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ============================
    // 1009
    // ============================
    public void getMembraneInfo(Handler h, int server, String token, int membrane_id) {

        // Request 1009 looks up a single membrane_id together with the token.
        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("membrane_id", membrane_id);

            ApiClient.sendRequest(h, server, 1009, json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ============================
    // 1034
    // ============================
    public void listModelProducts(
            Handler handler,
            int server,
            String token,
            int model_id,
            int page_size,
            int page) {

        // Request 1034 follows the paging layout of 1033 but filters by model_id instead of
        // brand_id.
        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("model_id", model_id);
            json.put("page_size", page_size);
            json.put("page", page);

                ApiClient.sendRequest(handler, server, 1034, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 1010
    public void getProjectInfo(Handler h, int server, String user, String projectName) {
        // Request 1010 identifies the record by user and projectName rather than by a token.
        try {
            JSONObject json = new JSONObject();
            json.put("user", user);
            json.put("projectName", projectName);

            ApiClient.sendRequest(h, server, 1010, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 1011
    public void submitUrl(Handler h, int server, String url) {
        // Request 1011 with only a url field in the body.
        try {
            JSONObject json = new JSONObject();
            json.put("url", url);

            ApiClient.sendRequest(h, server, 1011, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ============================
    // 1032
    // ============================
    public void listCategoryProducts(
            Handler h,
            int server,
            String token,
            int cat_id,
            int pageSize,
            int page) {

        // Request 1032 pages by cat_id; the pageSize argument is sent under the key page_size,
        // matching 1033 and 1034.
        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("cat_id", cat_id);
            json.put("page_size", pageSize);
            json.put("page", page);

            ApiClient.sendRequest(h, server, 1032, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ============================
    // 1035
    // ============================
    public void searchCategory(
            Handler h,
            int server,
            String token,
            int cat_id,
            String keyword) {

        // Request 1035 searches one cat_id for keyword; a null keyword drops that key from the
        // body.
        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("cat_id", cat_id);
            json.put("keyword", keyword);

            ApiClient.sendRequest(h, server, 1035, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 1036
    public void searchBrandCategory(
            Handler h,
            int server,
            String token,
            int cat_id,
            int brand_id,
            String keyword) {

        // Request 1036 narrows the 1035 search by brand_id as well as cat_id.
        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("cat_id", cat_id);
            json.put("brand_id", brand_id);
            json.put("keyword", keyword);

            ApiClient.sendRequest(h, server, 1036, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 1037
    public void listProductsByDate(
            Handler handler,
            int server,
            String token,
            int pageSize,
            int page,
            String start_date,
            String end_date) {

        // Request 1037 sends the page size under pageSize, not page_size as 1032 to 1034 do, and
        // passes the date strings through unformatted.
        try {
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("pageSize", pageSize);
            json.put("page", page);
            json.put("start_date", start_date);
            json.put("end_date", end_date);

            ApiClient.sendRequest(handler, server, 1037, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
