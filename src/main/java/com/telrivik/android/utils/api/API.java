/*
 * Builds and sends conference API requests with Ion and maps their outcome onto the app's listener
 * types. query assembles a POST with form fields and hands the reply to any FutureCallback;
 * replyCallback supplies the usual one, which splits replies between onReceive and onFail.
 * Requests are asynchronous, so query returns before the reply arrives.
 */
package com.telrivik.android.utils.api;

import android.content.Context;

import com.telrivik.android.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.Map;

/**
 * Calls the conference API: every query is a form POST to the base address plus the path.
 */
public class API {
    /**
     * Key under which the conference id is read from the preferences file named by
     * R.string.c_conference_pref_name.
     */
    private static final String KEY_ID_CONFERENCE = "KEY_ID_CONFERENCE";

    private Context mContext;

    private API(Context context) {
        mContext = context;
    }

    public static API with(Context context) {
        // Returns a fresh instance on every call; it holds only the context.
        return new API(context);
    }

    /**
     * Posts params to path and hands the reply text, or the exception, to callback. Lists belong
     * to one conference, so the stored conference id goes along when the caller gave none.
     */
    public void query(String path, Map<String, String> params, FutureCallback<String> callback) {
        Builders.Any.B request = Ion.with(mContext).load("POST", mContext.getString(R.string.c_api_url) + path);
        // A stored value of 0 means no conference, and then no id field is sent.
        long idConference = mContext.getSharedPreferences(mContext.getString(R.string.c_conference_pref_name), Context.MODE_PRIVATE)
                .getLong(KEY_ID_CONFERENCE, 0);
        // A caller-supplied id_conference wins: the stored one is skipped and the loop below sends
        // the caller's value.
        if (idConference != 0 && !params.containsKey("id_conference")) {
            request.setBodyParameter("id_conference", String.valueOf(idConference));
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            request.setBodyParameter(param.getKey(), param.getValue());
        }
        // The callback is invoked once, when the reply text or the failure arrives.
        request.asString().setCallback(callback);
    }

    /**
     * The content lists' callback: a reply with text and no "Not found" goes to onReceive, any
     * other outcome to onFail with the network error message.
     */
    public static FutureCallback<String> replyCallback(final Context context, final OnDataReceivedListener<String> onReceive,
                                                       final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Empty text, or any reply that contains "Not found", counts as a failure even
                // without an exception.
                if (e == null && result != null && !result.equals("") && !result.contains("Not found")) {
                    onReceive.onDataReceived(result);
                } else {
                    // The code is 404 when the request itself succeeded but the reply was empty or
                    // held "Not found", and 500 when Ion reported an exception. The message is the
                    // generic network error text in both cases.
                    onFail.onFailure(new Error(e == null ? 404 : 500, context.getString(R.string.c_general_network_error)));
                }
            }
        };
    }
}
