/*
 * Binds floor plan rows from a cursor into list items, showing each row's name and loading its
 * image_url into a square image. newView inflates the item and caches its child views in a Holder
 * tag, and bindView reads that tag back on every bind instead of searching the views again.
 */
package com.telrivik.android.app.locations.details;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.SquareImageView;

public class FloorplansCursorAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    
    public FloorplansCursorAdapter(Context context, Cursor c) {
        // false turns off automatic requery, so whoever owns the cursor must refresh or close it.
        super(context, c, false);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_floorplan, parent, false);
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder tag = (Holder) view.getTag();
        
        tag.name.setText(cursor.getString(cursor.getColumnIndex("name")));
        
        final String url = cursor.getString(cursor.getColumnIndex("image_url"));
        // Each bind hands the row's URL and the item's image view, which may be recycled, to the
        // shared image loader.
        AssetsLoader.getImageLoader(context).DisplayImage(url, tag.image);
    }
    
    /**
     * Child views found once in newView and kept as the item's tag.
     */
    class Holder {
        SquareImageView image;
        TextView name;
        
        public Holder(View view) {
            image = (SquareImageView) view.findViewById(R.id.floorplanImage);
            name = (TextView) view.findViewById(R.id.floorplanName);
        }
    }

}
