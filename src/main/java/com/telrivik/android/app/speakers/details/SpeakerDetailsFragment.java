/*
 * Shows one speaker, picked by the id given to newInstance, as a list whose header holds the
 * description, contact buttons and a photo placeholder and whose rows are the speaker's events.
 * onCreateView finds the views. onActivityCreated then queries the speaker and event cursors,
 * fills the header, sets up the contact buttons, starts the events loader and attaches listeners.
 * Scrolling slides the details block and photo up until only the action bar height remains, and
 * then makes the action bar opaque. The favorite button toggles the speaker's is_favorite flag
 * after its animation and writes it back.
 */
package com.telrivik.android.app.speakers.details;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.app.events.details.EventDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;

public class SpeakerDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Argument key under which newInstance stores the speaker id that onActivityCreated reads
     * back.
     */
    public static final String KEY_ID_SPEAKER="KEY_ID_SPEAKER";
    private ListView mSpeakersEventsLV;
    private LinearLayout mHeader;
    /**
     * Stays 0 if the fragment has no arguments, and is then used as it is in every speaker and
     * event query.
     */
    private long mSpeakerId;
    /**
     * Speaker row read by setSpeakerDetails, setSpeakerSocialData, the scroll listener and the
     * contact buttons; all of them assume its first row exists, and it is closed in onDestroyView.
     */
    private Cursor mSpeaker;
    /**
     * Initial events cursor handed to the adapter before the loader delivers its own.
     */
    private Cursor mEvents;

    private TextView mSpeakerDescriptionTV;
    private TextView mSpeakerNameTV;
    private TextView mSpeakerCompanyDataTV;
    private ImageButton mAddToFav;
    private ViewStub mEmptyVS;
    private ImageView mSpeakerPhotoIV;
    private RelativeLayout mSpeakerDetails;
    private LinearLayout mSpeakerInfoContainer;
    private LinearLayout mDescriptionHeader;
    private LinearLayout mEventsHeader;

    private View mPlaceholder;
    private int mActionBarHeight;
    /**
     * Height the header area covers: the display width when a photo is shown in portrait,
     * otherwise the action bar height. getScrollY adds it once the header row has scrolled off.
     */
    private int mHeaderHeight;
    /**
     * Most negative translation for the details block, -mHeaderHeight + mActionBarHeight, so it
     * stops with the action bar height still visible; it stays 0 when there is no photo or in
     * landscape.
     */
    private int mMinHeaderTranslation;

    private ImageButton mSpeakerEmailIB;
    private ImageButton mSpeakerPhoneIB;
    private ImageButton mSpeakerFbIB;
    private ImageButton mSpeakerLinkedInIB;
    private ImageButton mSpeakerTwitterIB;
    private SpeakerHasEventsCursorAdapter mAdapter;

    /**
     * Stores the id in the arguments rather than in a field, so it is still there when the system
     * recreates the fragment.
     */
    public static SpeakerDetailsFragment newInstance(long idSpeaker){
        Bundle b = new Bundle();
        b.putLong(KEY_ID_SPEAKER, idSpeaker);
        final SpeakerDetailsFragment f = new SpeakerDetailsFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speaker_details, container, false);
        createViews(view, inflater);
        return view;
    }

    /**
     * Runs after the views from onCreateView exist. getData must come first because
     * setSpeakerDetails and setSpeakerSocialData read mSpeaker, and setSpeakerDetails must come
     * before attachEvents because the scroll listener relies on the header heights it computes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        if(getArguments() != null) {
            mSpeakerId = getArguments().getLong(KEY_ID_SPEAKER);
        }
        getData();
        setSpeakerDetails();

        setSpeakerSocialData();

        setAdapter();
        attachEvents();
    }

    /**
     * Each contact button is hidden when its column is an empty string and is tinted with the
     * accent color; its click handler rereads the column from mSpeaker at click time.
     */
    private void setSpeakerSocialData() {
        mSpeaker.moveToFirst();
        int accentColor=getActivity().getResources().getColor(R.color.c_first_color);
        // Splits the accent color into 0-255 channels. For 0xFF3366CC, red is 0x330000 / 0xFFFF =
        // 51, green is 0x6600 / 0xFF = 102 (integer division of 102.4), and blue is 0xCC = 204.
        int red =(accentColor & 0xFF0000)/0xFFFF;
        int green=(accentColor & 0xFF00)/0xFF;
        int blue=accentColor & 0xFF;

        // All color multipliers are 0 and the channel offsets are the accent components, so every
        // pixel's RGB becomes the accent color while its alpha is kept.
        float[] matrix = { 0, 0, 0, 0, red
                , 0, 0, 0, 0, green
                , 0, 0, 0, 0, blue
                , 0, 0, 0, 1, 0 };

        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);

        mSpeakerEmailIB.setVisibility(mSpeaker.getString(mSpeaker.getColumnIndex("email")).isEmpty() ? View.GONE : View.VISIBLE);
        // The same filter object is set on all five button backgrounds.
        Drawable drawable = (mSpeakerEmailIB.getBackground());
        drawable.setColorFilter(colorFilter);
        mSpeakerEmailIB.setBackgroundDrawable(drawable);

        mSpeakerEmailIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:"+mSpeaker.getString(mSpeaker.getColumnIndex("email"))));
                // Uses ACTION_SENDTO with a mailto URI inside a chooser, so only apps that handle
                // that scheme are offered.
                startActivity(Intent.createChooser(i, "Wyślij e-mail"));
            }
        });


        mSpeakerPhoneIB.setVisibility(mSpeaker.getString(mSpeaker.getColumnIndex("phone")).isEmpty() ? View.GONE : View.VISIBLE);
        drawable = (mSpeakerPhoneIB.getBackground());
        drawable.setColorFilter(colorFilter);
        mSpeakerPhoneIB.setBackgroundDrawable(drawable);
        mSpeakerPhoneIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is trimmed before the tel: URI is built; ACTION_DIAL opens the dialer
                // with it without placing the call.
                String uri = "tel:" + mSpeaker.getString(mSpeaker.getColumnIndex("phone")).trim() ;
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });


        mSpeakerFbIB.setVisibility(mSpeaker.getString(mSpeaker.getColumnIndex("facebook")).isEmpty() ? View.GONE : View.VISIBLE);
        drawable = (mSpeakerFbIB.getBackground());
        drawable.setColorFilter(colorFilter);
        mSpeakerFbIB.setBackgroundDrawable(drawable);

        mSpeakerFbIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                // The facebook and linked_in columns are opened as URIs exactly as stored, so they
                // must hold full URLs.
                i.setData(Uri.parse(mSpeaker.getString(mSpeaker.getColumnIndex("facebook"))));
                startActivity(i);
            }
        });

        mSpeakerLinkedInIB.setVisibility(mSpeaker.getString(mSpeaker.getColumnIndex("linked_in")).isEmpty() ? View.GONE : View.VISIBLE);
        drawable = (mSpeakerLinkedInIB.getBackground());
        drawable.setColorFilter(colorFilter);
        mSpeakerLinkedInIB.setBackgroundDrawable(drawable);
        mSpeakerLinkedInIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mSpeaker.getString(mSpeaker.getColumnIndex("linked_in"));
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        mSpeakerTwitterIB.setVisibility(mSpeaker.getString(mSpeaker.getColumnIndex("twitter")).isEmpty() ? View.GONE : View.VISIBLE);
        drawable = (mSpeakerTwitterIB.getBackground());
        drawable.setColorFilter(colorFilter);
        mSpeakerTwitterIB.setBackgroundDrawable(drawable);
        mSpeakerTwitterIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();

                i.setAction(Intent.ACTION_VIEW);
                String twitter = mSpeaker.getString(mSpeaker.getColumnIndex("twitter"));
                // A value with "@" not at the start keeps only the part after the first "@" as the
                // handle, so "x@handle" opens the profile for "@handle" (and "x@" for "@"). A value
                // containing "#" is opened as a full URL. Anything else is appended to the profile
                // URL as it is.
                if(!twitter.startsWith("@") && twitter.contains("@")){
                    twitter = "@"+twitter.split("@", -1)[1];
                    i.setData(Uri.parse("https://twitter.com/#!/"+twitter));
                } else if(twitter.contains("#")){
                    i.setData(Uri.parse(twitter));
                }else{
                    i.setData(Uri.parse("https://twitter.com/#!/"+twitter));
                }
                startActivity(i);
            }
        });
    }

    /**
     * The adapter starts with the cursor from getData so rows show at once. initLoader with id 0
     * then runs the same selection, and onLoadFinished swaps in its cursor.
     */
    private void setAdapter() {
        mAdapter = new SpeakerHasEventsCursorAdapter(getActivity(),mEvents);
        mSpeakersEventsLV.setAdapter(mAdapter);
        getLoaderManager().initLoader(0, null, this );
    }

    /**
     * Both queries match id_speaker with LIKE against the id as text, the same selection that
     * onCreateLoader and addToFav use.
     */
    private void getData() {
        mSpeaker = getActivity().getContentResolver().query(TelrivikContract.SpeakersEntry.CONTENT_URI,
                null, "id_speaker LIKE ? ", new String[]{String.valueOf(mSpeakerId)}, null);
        mEvents = getActivity().getContentResolver().query(TelrivikContract.SpeakerHasEventsEntry.CONTENT_URI,
                null, "id_speaker LIKE ? ", new String[]{String.valueOf(mSpeakerId)}, null);
    }

    /**
     * The header layout is inflated with the list as parent for its layout params but not
     * attached, then added as a non-selectable header. Views inside it are found through mHeader,
     * the rest through the fragment's root.
     */
    private void createViews(View view, LayoutInflater inflater) {
        mSpeakersEventsLV = (ListView) view.findViewById(R.id.speakesEventsLV);
        mSpeakerNameTV = (TextView) view.findViewById(R.id.speakerName);
        mSpeakerCompanyDataTV = (TextView) view.findViewById(R.id.speakerCompanyData);
        mAddToFav = (ImageButton) view.findViewById(R.id.addToFav);
        mEmptyVS = (ViewStub) view.findViewById(R.id.empty);
        mSpeakerDetails = (RelativeLayout) view.findViewById(R.id.speakerDetails);
        mHeader = (LinearLayout) inflater.inflate(R.layout.listheader_speaker_details, mSpeakersEventsLV, false);
        mSpeakersEventsLV.addHeaderView(mHeader, null, false);
        mSpeakerPhotoIV = (ImageView) view.findViewById(R.id.speakerPhoto);
        mSpeakerDescriptionTV = (TextView) mHeader.findViewById(R.id.speakerDescription);
        mDescriptionHeader = (LinearLayout) mHeader.findViewById(R.id.descriptionHeader);
        mSpeakerInfoContainer = (LinearLayout) view.findViewById(R.id.speakerInfoContainer);
        mEventsHeader = (LinearLayout) mHeader.findViewById(R.id.eventsHeader);
        mPlaceholder = mHeader.findViewById(R.id.photoPlaceHolder);
        mSpeakerFbIB=(ImageButton) mHeader.findViewById(R.id.facebook);
        mSpeakerLinkedInIB=(ImageButton) mHeader.findViewById(R.id.linked_in);
        mSpeakerTwitterIB=(ImageButton) mHeader.findViewById(R.id.twitter);
        mSpeakerEmailIB=(ImageButton) mHeader.findViewById(R.id.email);
        mSpeakerPhoneIB=(ImageButton) mHeader.findViewById(R.id.phone);

    }

    private void attachEvents() {
        mSpeakersEventsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position counts the header row as 0, so position 1 maps to adapter item 0.
                Cursor c= mAdapter.getItem(position-1);
                Intent i = new Intent(getActivity(), EventDetailsActivity.class);
                i.putExtra("KEY_ID_EVENT", String.valueOf(c.getLong(c.getColumnIndex("id_event"))));
                startActivity(i);

            }
        });
        mAddToFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation direction follows the state before the toggle: it runs backwards
                // when the speaker is already a favorite.
                Animation anim = AnimationUtils.loadAnimation(getActivity(),
                        mAddToFav.isSelected() ? R.anim.rotate_animation_backwards : R.anim.rotate_animation);
                // If the animation cannot be loaded, the click changes nothing, since the toggle
                // only runs when the animation ends.
                if (anim != null) {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Icon and background are set for the new state, then the selected
                            // flag is flipped and saved, so the database write happens only after
                            // the animation completes.
                            if (mAddToFav.isSelected()) {
                                mAddToFav.setImageResource(R.drawable.ic_fav_full_grey);
                                mAddToFav.setBackgroundResource(R.drawable.add_to_fav_inactive_round_shape);
                            } else {
                                mAddToFav.setImageResource(R.drawable.ic_fav_added);
                                mAddToFav.setBackgroundResource(R.drawable.add_to_fav_round_shape);
                            }
                            mAddToFav.setSelected(!mAddToFav.isSelected());
                            addToFav(mAddToFav.isSelected());
                        }
                    });
                    mAddToFav.startAnimation(anim);
                }
            }
        });

        mSpeakersEventsLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The collapsing effect applies only when there is a photo and the screen is in
                // portrait; otherwise the header stays where it is.
                if(mSpeaker.getString(mSpeaker.getColumnIndex("image_url")).isEmpty() ||
                        getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) return;
                // Translation follows the scroll but is clamped at mMinHeaderTranslation. With a
                // 1080 px display width and a 168 px action bar the minimum is -912, so scrolling
                // 400 px gives -400 and scrolling 1500 px stops at -912.
                final int currentHeaderTranslation = Math.max(-getScrollY(view), mMinHeaderTranslation);
                mSpeakerDetails.setTranslationY(currentHeaderTranslation);
                // The photo moves at half the rate of the details block, giving a parallax shift.
                mSpeakerPhotoIV.setTranslationY(currentHeaderTranslation/ 2);

                // The action bar becomes opaque only when the header is fully collapsed, and is
                // transparent at any other offset.
                if (currentHeaderTranslation == mMinHeaderTranslation) {
                    ((SpeakerDetailsActivity)getActivity()).setActionBarBgAlpha(255);

                } else {
                    ((SpeakerDetailsActivity)getActivity()).setActionBarBgAlpha(0);
                }

            }

            // Estimates the scroll offset from the first visible child: how far its top sits above
            // the list, plus its position times its height, plus mHeaderHeight once the header row
            // is off screen. This assumes rows of equal height; with no children it returns 0.
            private int getScrollY(AbsListView view) {
                View c = view.getChildAt(0);
                if (c == null) {
                    return 0;
                }

                int firstVisiblePosition = view.getFirstVisiblePosition();
                int top = c.getTop();

                int headerHeight = 0;
                if (firstVisiblePosition >= 1) {
                    headerHeight = mHeaderHeight;
                }

                return -top + firstVisiblePosition * c.getHeight() + headerHeight;
            }
        });



        mSpeakerDetails.post(new Runnable() {
            @Override
            public void run() {

            }
        });




    }

    /**
     * Fills the header from the first speaker row and computes the heights the scroll listener
     * uses.
     */
    private void setSpeakerDetails() {
        mSpeaker.moveToFirst();
        String image_url = mSpeaker.getString(mSpeaker.getColumnIndex("image_url"));
        String description = mSpeaker.getString(mSpeaker.getColumnIndex("description"));
        String name = mSpeaker.getString(mSpeaker.getColumnIndex("firstname")) + " " + mSpeaker.getString(mSpeaker.getColumnIndex("lastname"));

        mSpeakerNameTV.setText(name);
        mSpeakerNameTV.setBackgroundColor(getResources().getColor(R.color.c_event_default));
        mSpeakerCompanyDataTV.setBackgroundColor(getResources().getColor(R.color.c_event_default));

        mSpeakerDescriptionTV.setText(description);
        mSpeakerDescriptionTV.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
        mDescriptionHeader.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);

        String company_name = mSpeaker.getString(mSpeaker.getColumnIndex("company_name"));
        String company_position = mSpeaker.getString(mSpeaker.getColumnIndex("company_position"));
        // The company line is "name, position", or just the name when there is no position. It is
        // hidden when the name is empty, even if a position exists.
        if(!company_name.isEmpty()) {
            if(!company_position.isEmpty()) {
                company_name+=", " + company_position;
            }
            mSpeakerCompanyDataTV.setText(company_name);

        } else{
            mSpeakerCompanyDataTV.setVisibility(View.GONE);
        }

        // The image is requested whenever a URL exists, and in portrait even when the URL is
        // empty.
        if(!image_url.isEmpty() || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(image_url, mSpeakerPhotoIV);
        }

        // is_favorite is read as an int, and only 1 counts as a favorite. The selected state set
        // here is the one the click handler toggles.
        boolean is_favorite = mSpeaker.getInt(mSpeaker.getColumnIndex("is_favorite")) == 1;
        if (is_favorite) {
            mAddToFav.setImageResource(R.drawable.ic_fav_added);
            mAddToFav.setBackgroundResource(R.drawable.add_to_fav_round_shape);
        } else {
            mAddToFav.setImageResource(R.drawable.ic_fav_full_grey);
            mAddToFav.setBackgroundResource(R.drawable.add_to_fav_inactive_round_shape);
        }

        mAddToFav.setSelected(is_favorite);
        TypedValue tv = new TypedValue();
        // mActionBarHeight stays 0 if the theme does not define actionBarSize.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics()
            );
        }
        // Without a photo, or in landscape, the header is only the action bar height and the photo
        // view shrinks to a square of that size, while mMinHeaderTranslation stays 0. Otherwise
        // the header is a square as wide as the display.
        if(mSpeaker ==null || mSpeaker.getString(mSpeaker.getColumnIndex("image_url")).isEmpty() ||getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mHeaderHeight = mActionBarHeight;
            mSpeakerPhotoIV.setLayoutParams(new RelativeLayout.LayoutParams(mHeaderHeight,mHeaderHeight));
        } else{
            mHeaderHeight =  Utils.getDisplayWidth(getActivity());
            mMinHeaderTranslation = -mHeaderHeight + mActionBarHeight;
        }

        // Posted so it runs after layout, when mSpeakerInfoContainer has a measured height. The
        // placeholder in the list header then reserves the header height plus that container's
        // height.
        mSpeakerDetails.post(new Runnable() {
            @Override
            public void run() {
                mPlaceholder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mHeaderHeight+mSpeakerInfoContainer.getHeight()));
            }
        });
    }


    /**
     * Stores the flag as the string "1" or "0" on the row matching the speaker id;
     * setSpeakerDetails reads it back with getInt.
     */
    private void addToFav(boolean is_selected) {

        ContentValues v = new ContentValues();
        v.put("is_favorite", String.valueOf(is_selected ? 1 : 0));

        getActivity().getContentResolver().update(TelrivikContract.SpeakersEntry.CONTENT_URI, v,
                "id_speaker LIKE ?", new String[]{String.valueOf(mSpeakerId)});
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Same table and selection as the mEvents query in getData.
        return new CursorLoader(getActivity(), TelrivikContract.SpeakerHasEventsEntry.CONTENT_URI, null, "id_speaker LIKE ? ", new String[]{String.valueOf(mSpeakerId)}, null);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // With no events only the events header is hidden; the list stays, as it carries the
        // header with the description, contact buttons and photo placeholder.
        if(cursor.getCount()==0) {
            mEventsHeader.setVisibility(View.GONE);
        }
        // changeCursor replaces the adapter's current cursor, at first the one from getData, with
        // the loaded one.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The contact buttons read the speaker cursor until their views go; getData opens it again
        // when the view is recreated.
        mSpeaker.close();
    }
}
