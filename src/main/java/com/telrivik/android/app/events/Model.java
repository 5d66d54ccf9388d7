/*
 * Issues the dmsEvents/getAll request with an empty parameter map. The Context given at
 * construction serves both the query and the reply callback, which routes the result to onReceive
 * or onFail.
 */
package com.telrivik.android.app.events;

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
     * Requests every event of the conference with its track, room and speakers. The raw response string is passed
     * unchanged to onReceive.
     */
    public void getEvents(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        API.with(mContext).query("dmsEvents/getAll", new HashMap<String, String>(), API.replyCallback(mContext, onReceive, onFail));
    }
}
