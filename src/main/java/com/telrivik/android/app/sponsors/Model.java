/*
 * Wraps the sponsor list request. The caller's listeners get either the raw reply text or an
 * Error, as sorted by API.replyCallback.
 */
package com.telrivik.android.app.sponsors;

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
     * Requests every sponsor of the conference. The raw response string is passed
     * unchanged to onReceive.
     */
    public void getSponsors(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        // An empty map lets API.query add the stored conference id when one is saved.
        API.with(mContext).query("dmsSponsors/getAll", new HashMap<String, String>(), API.replyCallback(mContext, onReceive, onFail));
    }
}
