/*
 * Binds each row of a user cursor to a recycled list item that shows the full name, an optional
 * headline, an upper-case initial and a photo loaded from a URL. newView inflates the row once and
 * attaches a Holder with its looked-up child views. bindView reuses that Holder on every rebind
 * and reads the firstname, lastname, headline and image_url columns of the cursor's current row.
 */
package com.telrivik.android.app.community;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.RoundedImageView;

/**
 * Custom adapter, which binds community users
 * from a cursor.
 *
 */
public class CommunityCursorAdapter extends CursorAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public CommunityCursorAdapter(Context context, Cursor c) {
        // Passing false turns off automatic requery, so the adapter shows new data only when it is
        // given a new cursor.
        super(context, c, false);
        mContext=context;
        mLayoutInflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view=mLayoutInflater.inflate(R.layout.listitem_speaker2, parent, false);
        // Storing the Holder as the tag lets bindView skip the findViewById lookups on each
        // rebind.
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Holder holder= (Holder) view.getTag();

        holder.userName.setText(cursor.getString(cursor.getColumnIndex("firstname"))+" "+cursor.getString(cursor.getColumnIndex("lastname")));

        String headline=cursor.getString(cursor.getColumnIndex("headline"));
        String image_url=cursor.getString(cursor.getColumnIndex("image_url"));

        // The headline view is set both ways because a recycled view may still carry another row's
        // visibility.
        if (headline.isEmpty())
        {
            holder.userJob.setVisibility(View.GONE);
        }
        else
        {
            holder.userJob.setVisibility(View.VISIBLE);
            holder.userJob.setText(headline);
        }

        // Clearing the drawable first keeps a recycled view from showing the previous row's
        // picture while the new one loads, and the initial is the first letter of the first name,
        // upper-cased, e.g. "anna" gives "A".
        holder.userPhoto.setImageDrawable(null);
        holder.userLetter.setText(cursor.getString(cursor.getColumnIndex("firstname")).substring(0, 1).toUpperCase());
        holder.userLetter.setVisibility(View.VISIBLE);
        if (!image_url.isEmpty())
            AssetsLoader.getImageLoader(mContext).DisplayImage(cursor.getString(cursor.getColumnIndex("image_url")), holder.userPhoto);
    }

    @Override
    public Cursor getItem(int i) {
        // CursorAdapter returns its cursor moved to position i, so callers read that row's columns
        // straight from the result.
        return (Cursor) super.getItem(i);
    }

    /**
     * Custom listitem_speaker2 holder.
     */
    private class Holder
    {
        RoundedImageView userPhoto;
        TextView userLetter, userName, userJob;
        RelativeLayout photoContainer;

        public Holder(View view) {
            photoContainer=(RelativeLayout) view.findViewById(R.id.imageContainer);
            userPhoto=(RoundedImageView) view.findViewById(R.id.speakerAvatar);
            userLetter=(TextView) view.findViewById(R.id.speakerLetter);
            userName=(TextView) view.findViewById(R.id.speakerName);
            userJob=(TextView) view.findViewById(R.id.speakerJob);
        }
    }
}
