/*
 * Thin wrapper around Ion that puts a remote image into an ImageView. Each getImageLoader call
 * builds a new instance, and DisplayImage starts the load without waiting for it.
 */
package com.telrivik.android.utils;

import android.content.Context;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

/**
 * Loads remote images into image views. Ion caches the downloads and cancels a pending load when
 * the same view is given a new URL, so recycled list rows never show a stale picture.
 */
public class AssetsLoader {
    private Context mContext;

    private AssetsLoader(Context context) {
        mContext = context;
    }

    public static AssetsLoader getImageLoader(Context context) {
        return new AssetsLoader(context);
    }

    public void DisplayImage(String url, ImageView imageView) {
        // Ion.with(imageView) ties the request to this view, so the picture is set on it when the
        // download finishes.
        Ion.with(imageView).load(url);
    }
}
