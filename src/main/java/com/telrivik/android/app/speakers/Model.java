/*
 * Wraps the speaker list request. The caller's two listeners get either the raw reply text or an
 * Error, as sorted by API.replyCallback.
 */
package com.telrivik.android.app.speakers;

import android.content.Context;

import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import java.util.HashMap;

public class Model {
    private Context mContext;

    public Model(Context context) {
        mContext = context;
    }

    /**
     * Requests every speaker of the conference with their media entries. The raw response string is passed
     * unchanged to onReceive.
     */
    public void getSpeakers(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        // The parameter map is empty, so API.query adds the stored conference id when one is
        // saved.
        API.with(mContext).query("dmsSpeakers/getAll", new HashMap<String, String>(), API.replyCallback(mContext, onReceive, onFail));
    }
}
