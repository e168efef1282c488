/*
 * Describes one request for VolleyManager.sendRequest. The fluent setters return this so a request
 * can be configured in one chain. The context resolves the shop URL, the url is a path relative to
 * it, and the message is used only in the log line. Header params, when set, replace Volley's
 * default headers. The callback receives either the response body or the error.
 */
package com.jaldeza.prestashopgenericapp.models;

import android.app.Activity;
import android.content.Context;

import com.jaldeza.prestashopgenericapp.network.VolleyManager;

import java.util.Map;

/** A request for VolleyManager.sendRequest. */
public class NetworkModel {

    private Activity activity;
    private Context context;
    private String url;
    private String message;
    private Map<String, String> headerParams;
    /**
     * Must be set before sendRequest, which dereferences it while building the request.
     */
    private VolleyManager.VolleyCallback volleyCallback;

    public NetworkModel(Context context) {
        this.context = context;
    }

    public NetworkModel setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public NetworkModel setContext(Context context) {
        this.context = context;
        return this;
    }

    public String getURL() {
        return url;
    }

    public NetworkModel setURL(String url) {
        this.url = url;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public NetworkModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    /**
     * A null map leaves Volley's default headers in use.
     */
    public NetworkModel setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
        return this;
    }

    public VolleyManager.VolleyCallback getVolleyCallback() {
        return volleyCallback;
    }

    public NetworkModel setVolleyCallback(VolleyManager.VolleyCallback volleyCallback) {
        this.volleyCallback = volleyCallback;
        return this;
    }
}
