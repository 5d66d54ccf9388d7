/*
 * Cursor adapter for the speaker list. newView inflates a row and stores a Holder in its tag;
 * bindView reads firstname, lastname, company_name and image_url from the current cursor row,
 * fills the holder's views and starts any photo load through AssetsLoader. Rows are recycled, so
 * bindView resets every view it may change.
 */
package com.telrivik.android.app.speakers.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.RoundedImageView;

/**
 * Binds speaker rows: name, company and a round avatar, which is the photo or, without one, the
 * first letter of the name.
 */
public class SpeakerListCursorAdapter extends CursorAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * The constructor's context, handed to AssetsLoader for each photo load.
     */
    private Context mContext;

    public SpeakerListCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.listitem_speaker2, parent, false);
        // The holder spares bindView the four findViewById lookups each time this row is reused.
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();

        // Joining the two parts and then trimming drops the space when one part is empty: "Ada"
        // and "" give "Ada", not "Ada ".
        String name = (cursor.getString(cursor.getColumnIndex("firstname")) + " "
                + cursor.getString(cursor.getColumnIndex("lastname"))).trim();
        String company = cursor.getString(cursor.getColumnIndex("company_name"));
        String image_url = cursor.getString(cursor.getColumnIndex("image_url"));

        holder.speakerName.setText(name);

        // Recycled rows keep the previous speaker's state, so both branches set the visibility.
        if (company == null || company.isEmpty()) {
            holder.speakerJob.setVisibility(View.GONE);
        } else {
            holder.speakerJob.setVisibility(View.VISIBLE);
            holder.speakerJob.setText(company);
        }

        // The letter lies under the photo, so it shows until (and unless) a photo loads.
        holder.speakerAvatar.setImageDrawable(null);
        // Only the first character is shown and upper-cased, so "ada lee" shows "A". An empty name
        // leaves the letter blank instead of failing on substring.
        holder.speakerLetter.setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
        // With no URL the avatar stays cleared from the line above, leaving only the letter
        // visible.
        if (image_url != null && !image_url.isEmpty()) {
            AssetsLoader.getImageLoader(mContext).DisplayImage(image_url, holder.speakerAvatar);
        }
    }

    @Override
    public Cursor getItem(int position) {
        // The adapter's own cursor, moved to the row.
        return (Cursor) super.getItem(position);
    }

    /**
     * Per-row cache of the row's views. It is created once in newView and read back from the tag
     * in every bindView.
     */
    private class Holder {
        RoundedImageView speakerAvatar;
        TextView speakerLetter, speakerName, speakerJob;

        Holder(View view) {
            speakerAvatar = (RoundedImageView) view.findViewById(R.id.speakerAvatar);
            speakerLetter = (TextView) view.findViewById(R.id.speakerLetter);
            speakerName = (TextView) view.findViewById(R.id.speakerName);
            speakerJob = (TextView) view.findViewById(R.id.speakerJob);
        }
    }
}
