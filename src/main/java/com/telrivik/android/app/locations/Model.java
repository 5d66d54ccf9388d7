/*
 * Loads the facilities list from the API as a raw string, asking for images sized 500 by 500, and
 * passes the outcome to one of two listeners. getPlaces builds the query, and handleCallback turns
 * the two listeners into the callback that the API call completes.
 */
package com.telrivik.android.app.locations;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.Error;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

public class Model {
    private Context mContext;
    
    public Model(Context context) {
        mContext = context;
    }
    
    public void getPlaces(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String,String> params = new HashMap<String, String>();
        params.put("images_conf[width]", "500");
        params.put("images_conf[height]", "500");
        API.with(mContext).query("dmsFacilities/getAll", params, handleCallback(onReceive, onFail));
    }
    
    private FutureCallback<String> handleCallback(
            final OnDataReceivedListener<String> onReceive,
            final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                // Only a non-null, non-empty result with no error and without the text "Not found"
                // reaches onReceive. Every other outcome goes to onFail.
                if(result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    // The code is 500 when the request threw, and 404 when it ended without an
                    // exception but with a null, empty or "Not found" result; both cases carry the
                    // same network error text.
                    onFail.onFailure(new Error(e == null ? 404 : 500, mContext.getString(R.string.c_general_network_error)));
                }
            }
        };
    }
}
