/*
 * Sends a map as a JSON POST through a Volley RequestQueue and feeds the reply into the shared
 * PGControlNetworkCommucation object. postData only queues the request, and the result arrives
 * later in the listener. The outcome is visible only through that object's flags and file map.
 */
package ru.sytalin.cccp2061;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.sytalin.cccp2061.common.PGControlNetworkCommucation;
import ru.sytalin.cccp2061.common.PGHttpClient;

public class PGHttpClientImpl implements PGHttpClient {

    public final String url = "http://server.example/cccp-2061/client.php";
    private RequestQueue queue;
    private PGControlNetworkCommucation networkCommucation;

    public PGHttpClientImpl(RequestQueue requestQueue, PGControlNetworkCommucation netCommucation) {
        queue = requestQueue;
        networkCommucation = netCommucation;
    }

    @Override
    public void postData(Map jsonData) {
        JSONObject jsonObject = new JSONObject(jsonData);
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsObject) {
                // Replies are ignored while the download flag is set. The received flag is set
                // before parsing, so it stays true even if setServerResponce throws JSONException.
                if (!networkCommucation.getStatusDownloadFiles()) { //we process only hashFiles request
                    networkCommucation.setStatusQueryReceived(true); //at least one server response received
                    try {
                        networkCommucation.setServerResponce(jsObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Response.ErrorListener responseErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged and no flag changes, so the communication object looks
                // as if no reply came.
                Log.i("responce err", error.toString());
            }
        };

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObject, responseListener, responseErrorListener);
        // Add a request to RequestQueue
        queue.add(jsObjRequest);
    }
}
