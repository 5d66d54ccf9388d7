package com.telrivik.android.entities;

/**
 * Read-only navigation drawer entry: a title, an icon resource id, and the Fragment or Activity
 * class it opens (null for logout).
 */
public class DrawerItem {
    private String mTitle;
    private int mIconResource;
    private Class<?> mCorrespondingFragment;

    public DrawerItem(String title, int iconResource, Class<?> correspondingFragment) {
        this.mTitle = title;
        this.mIconResource = iconResource;
        this.mCorrespondingFragment = correspondingFragment;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconResource() {
        return mIconResource;
    }

    public Class<?> getCorrespondingFragment() {
        return mCorrespondingFragment;
    }
}
