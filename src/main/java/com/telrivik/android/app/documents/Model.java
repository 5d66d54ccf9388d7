/*
 * Issues the dmsDocuments/getAll request with no parameters through API.with and
 * API.replyCallback, so the reply reaches the listeners passed in. The stored Context is used for
 * every request.
 */
package com.telrivik.android.app.documents;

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
     * Requests every document of the conference. The raw response string is passed
     * unchanged to onReceive.
     */
    public void getDocuments(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        API.with(mContext).query("dmsDocuments/getAll", new HashMap<String, String>(), API.replyCallback(mContext, onReceive, onFail));
    }
}
