package com.telrivik.android.app.login;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.entities.Conference;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.Error;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps the login-related API calls. The context is used both for the API and for the error
 * message strings.
 */
public class Model {

    private Context mContext;

    public Model(Context context){
        mContext = context;
    }

    /**
     * Enter the conference with event code
     * @param eventCode event code
     * @param onReceive on receive callback
     * @param onFail on fail callback
     */
    public void enterConference(String eventCode, OnDataReceivedListener<Conference> onReceive,
                                    OnDataFailureListener onFail){

        Map<String, String> params = new HashMap<String, String>();
        params.put("entry_code", eventCode);
        API.with(mContext).query("dmsConferences/getByEntryCode", params,
                handleCallback(onReceive, onFail));
    }

    /**
     * Login user
     * @param conferenceId conference id
     * @param email email
     * @param password password
     * @param onReceive on data received
     * @param onFail on data error
     */
    public void loginUser(long conferenceId, String email, String password,
                            OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail){
        Map<String, String> params = new HashMap<String, String>();
        params.put("id_conference", String.valueOf(conferenceId));
        params.put("email", email);
        // The password travels under the "activation_code" parameter.
        params.put("activation_code", password);
        API.with(mContext).query("SimpleAPI/checkAuth", params,
                handleLoginCallback(onReceive, onFail));
    }

    /**
     * Get forgotten password
     * @param conferenceId conference id
     * @param email email
     * @param onReceive on data received
     * @param onFail on data error
     */
    public void remindPassword(long conferenceId, String email,
                               OnDataReceivedListener<String> onReceive,
                               OnDataFailureListener onFail){
        Map<String, String> params = new HashMap<String, String>();
        params.put("id_conference", String.valueOf(conferenceId));
        params.put("email", email);
        // Uses the login callback, so the raw reply string reaches the listener unparsed.
        API.with(mContext).query("dmsUsers/getActivationCode", params,
                handleLoginCallback(onReceive, onFail));
    }

    /**
     * Get login callback
     * @param onReceive on data received
     * @param onFail on data error
     * @return callback
     */
    private FutureCallback<String> handleLoginCallback(OnDataReceivedListener<String> onReceive,
                                                       OnDataFailureListener onFail){
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Host resolution failure is detected from the exception text. It is reported as
                // 500 with the network error message.
                if(e != null && e.getMessage() != null
                        && e.getMessage().contains("Unable to resolve host")){
                    onFail.onFailure(new Error(500,
                            mContext.getString(R.string.c_general_network_error)));
                }
                else if(e != null && result == null){
                    // Any other exception that came with no result is reported as 444.
                    onFail.onFailure(new Error(444,
                            mContext.getString(R.string.c_lu_unknown_error)));
                }
                else{
                    // Otherwise the raw result is passed on, also when an exception came with a
                    // non-null result.
                    onReceive.onDataReceived(result);
                }
            }
        };
    }

    /**
     * Return callback method
     * @param onReceive on receive listener
     * @param onFail on fail listener
     */
    private FutureCallback<String> handleCallback(OnDataReceivedListener<Conference> onReceive,
                                                    OnDataFailureListener onFail){
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Here any exception without a result counts as a network error, with no check on
                // the host message.
                if(e != null && result == null){
                    onFail.onFailure(new Error(500,
                            mContext.getString(R.string.c_general_network_error)));
                }
                else if(result != null && result.contains("Not found")){
                    onFail.onFailure(new Error(404,
                            mContext.getString(R.string.c_lc_eventcode_error)));
                }
                else{
                    // Only results that are not failures reach the parser.
                    onReceive.onDataReceived(new ConferenceParser().parse(result));
                }
            }
        };
    }
}
