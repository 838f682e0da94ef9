/*
 * Wraps one JSON request: the constructor builds it, ties Volley's success and error listeners to
 * the caller's callback, and queues it at once on a queue that is created lazily and shared by all
 * calls. A JSONException thrown from the callback's onSuccess is caught and logged with the
 * address, so a malformed answer reaches neither onError nor the caller.
 */
package io.brarerel.catifyme.Volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one JSON request through Volley. Volley hands the answer to the callback on the main
 * thread.
 */
public class MakeQuery {
    private static final String TAG = "MakeQuery";

    /**
     * One queue for the app, so its threads and cache are made once.
     */
    private static RequestQueue requestQueue;

    public interface VolleyCallback {
        /**
         * May throw when the answer lacks the fields the caller reads.
         */
        void onSuccess(JSONObject jsonObject) throws JSONException;

        void onError(VolleyError volleyError);
    }

    /**
     * No handle is kept; the request runs as soon as it is queued.
     */
    public MakeQuery(Context context, final String url, int method, JSONObject body, final VolleyCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            callback.onSuccess(response);
                        } catch (JSONException e) {
                            Log.e(TAG, "Unexpected answer from " + url, e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                });
        getRequestQueue(context).add(request);
    }

    /**
     * Synchronized so that two first calls from different threads cannot build two queues. The
     * application context keeps the queue from holding a short-lived activity or receiver.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
