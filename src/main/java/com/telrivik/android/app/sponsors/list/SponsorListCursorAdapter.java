/*
 * Binds rows of the sponsors table to list items. newView inflates the item layout once and caches
 * its three child views in a Holder kept as the view's tag. bindView then reads that tag and fills
 * the row. setSponsorLogo chooses between two states: a text name when the row has no image URL,
 * or a loaded logo whose height follows the stored image size. The cursor comes from
 * SponsorListFragment, which later swaps in loader cursors via changeCursor.
 */
package com.telrivik.android.app.sponsors.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;

public class SponsorListCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private Context mCtx;

    /**
     * Child views looked up once per inflated row, so recycled rows skip findViewById on every
     * bind.
     */
    class Holder {
        ImageView sponsorLogo;
        TextView sponsorName;
        TextView sponsorTitle;

        public Holder(View parent) {
            sponsorLogo = (ImageView) parent.findViewById(R.id.sponsorLogo);
            sponsorName=  (TextView) parent.findViewById(R.id.sponsorName);
            sponsorTitle = (TextView) parent.findViewById(R.id.sponsorTitle);
        }
    }

    public SponsorListCursorAdapter(Context context, Cursor c) {
        // Passing false turns off the adapter's own requery. Fresh data arrives only when the
        // owning fragment hands over a new cursor.
        super(context, c, false);
        mInflater = LayoutInflater.from(context);
        mCtx = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_sponsor, parent, false);

        Holder holder = new Holder(view);
        // bindView casts this tag back to Holder, so every view it receives must have come from
        // newView.
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();

        holder.sponsorTitle.setText(cursor.getString(cursor.getColumnIndex(TelrivikContract.SponsorsEntry.TITLE)));
        setSponsorLogo(holder, cursor);

    }

    private void setSponsorLogo(Holder holder, Cursor cursor) {
        final String logoUrl = cursor.getString(cursor.getColumnIndex(TelrivikContract.SponsorsEntry.IMAGE_URL));
        // A row with no logo shows the sponsor name in text instead. A recycled row that showed a
        // logo before has its drawable cleared here, so that logo does not linger.
        if (logoUrl.isEmpty()) {
            holder.sponsorLogo.setImageDrawable(null);
            holder.sponsorLogo.setVisibility(View.GONE);
            holder.sponsorName.setVisibility(View.VISIBLE);
            holder.sponsorName.setText(cursor.getString(cursor.getColumnIndex(TelrivikContract.SponsorsEntry.NAME)));
        } else {

            AssetsLoader.getImageLoader(mCtx).DisplayImage(logoUrl, holder.sponsorLogo);
            holder.sponsorLogo.setVisibility(View.VISIBLE);
            holder.sponsorName.setVisibility(View.GONE);

            // Height divided by width. For a 600×300 logo the ratio is 0.5, and on a 1080 px wide
            // display the logo gets (1080 × 0.7) × 0.5 = 378 px of height.
            final float hw_ratio = (float) cursor.getInt(cursor.getColumnIndex(TelrivikContract.SponsorsEntry.IMAGE_HEIGHT)) / (float) cursor.getInt(cursor.getColumnIndex(TelrivikContract.SponsorsEntry.IMAGE_WIDTH));

            // getDimension already gives pixels.
            int sideMargin = (int) mCtx.getResources().getDimension(R.dimen.c_std_list_margin);
            // Logo spans 70% of the display width, height keeps the image's aspect ratio. Without a
            // known original size the ratio is not a number, and the logo keeps its own height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Float.isNaN(hw_ratio) ? LinearLayout.LayoutParams.WRAP_CONTENT
                            : (int) ((Utils.getDisplayWidth(mCtx) * 0.7) * hw_ratio));

            params.setMargins(0, sideMargin, 0, sideMargin);

            holder.sponsorLogo.setLayoutParams(params);

        }
    }

    @Override
    public Cursor getItem(int position) {
        // CursorAdapter returns the shared cursor moved to position. Callers read columns from it
        // straight away, before anything moves it again.
        return (Cursor) super.getItem(position);
    }

}
