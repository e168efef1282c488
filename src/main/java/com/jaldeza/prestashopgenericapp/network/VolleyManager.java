/*
 * Keeps one lazily created RequestQueue per process, built on the application context. sendRequest
 * turns a NetworkModel into a GET StringRequest. The URL is the shop URL plus the model's path,
 * the model's callback receives success or error, and the model's headers apply when present.
 */
package com.jaldeza.prestashopgenericapp.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaldeza.prestashopgenericapp.classes.AppUtils;
import com.jaldeza.prestashopgenericapp.models.NetworkModel;

import java.util.Map;

/** The app's one Volley queue. */
public class VolleyManager {

    private static VolleyManager instance;
    private final RequestQueue requestQueue;

    private VolleyManager(Context context) {
        // The queue holds the application context rather than the caller's, so the context given
        // on later getInstance calls is ignored.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public void addToRequestQueue(Request<?> request) {
        requestQueue.add(request);
    }

    /** GETs the model's URL under its context's shop URL setting. */
    public void sendRequest(final NetworkModel networkModel) {
        // Logs the model's message with the relative path, before the shop URL is prefixed.
        Log.d("VolleyManager", networkModel.getMessage() + ": " + networkModel.getURL());
        addToRequestQueue(new StringRequest(Request.Method.GET, AppUtils.buildUrl(networkModel.getContext(), networkModel.getURL()),
                networkModel.getVolleyCallback()::onSuccess, networkModel.getVolleyCallback()::onError) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Model headers replace Volley's defaults rather than adding to them.
                return networkModel.getHeaderParams() != null ? networkModel.getHeaderParams() : super.getHeaders();
            }
        });
    }

    public interface VolleyCallback {
        void onSuccess(String response);

        void onError(VolleyError error);
    }
}
