/*
 * Fetches the facility list as a raw string through the API helper and passes the outcome to one
 * of two listeners: the received-data listener on a usable response, otherwise the failure
 * listener with a 404-coded error.
 */
package com.telrivik.android.app.places;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

public class Model {
    private Context mContext;

    public Model(Context c){
        this.mContext = c;
    }

    public void getPlaces(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail){
        Map<String, String> params = new HashMap<>();
        params.put("images_conf[width]", "500");
        params.put("images_conf[height]", "500");
        API.with(mContext).query("dmsFacilities/getAll", params, handleCallback(onReceive, onFail));

    }

    /**
     * Any exception, a null or empty body, or a body containing "Not found" is reported as the
     * same failure, with code 404 and a localized message, so callers cannot tell these cases
     * apart.
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if(result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                }else {
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
                }

            }
        };
    }
}
