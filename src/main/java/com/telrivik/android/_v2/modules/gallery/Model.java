/*
 * Wraps the gallery requests to the conference API. Each method names a server call, builds its
 * string parameters and passes API.replyCallback the caller's listeners, so the caller gets either
 * the raw reply text or an error.
 */
package com.telrivik.android._v2.modules.gallery;

import android.content.Context;

import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import java.util.HashMap;
import java.util.Map;

public class Model {
    private Context mContext;

    public Model(Context context) {
        mContext = context;
    }

    /**
     * Requests the conference's albums (id_gallery, name, image_url, images_count).
     */
    public void getAlbums(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        API.with(mContext).query("dmsGalleries/getAll", new HashMap<String, String>(), API.replyCallback(mContext, onReceive, onFail));
    }

    /**
     * Requests one album with its "images" and "thumbnails" url arrays.
     */
    public void getOneById(long idGallery, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Map<String, String> params = new HashMap<String, String>();
        // The parameter map holds only strings, so the id is sent as decimal text; for example, 42
        // becomes "42".
        params.put("id_gallery", String.valueOf(idGallery));
        API.with(mContext).query("dmsGalleries/getOneById", params, API.replyCallback(mContext, onReceive, onFail));
    }
}
