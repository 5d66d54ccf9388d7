/*
 * Shows one location's details: a photo or map on top, a name bar, then a list whose header holds
 * the description and contact lines, followed by the location's floor plans. onAttach requires the
 * host to implement ActionBarUpdater; onCreateView finds the views, adds the list header and wires
 * touch, click and scroll listeners; onActivityCreated queries the location and floor plan cursors
 * and fills the views through setLocationDetails. As the list scrolls, onScroll moves the photo
 * box and name bar up for a parallax effect and makes the host's action bar opaque once the name
 * bar reaches it. A background geocode of the address decides whether the map can be shown.
 */
package com.telrivik.android.app.locations.details;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.SquareFrameLayout;
import com.telrivik.android.utils.views.SquareImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

public class LocationDetailsFragment extends Fragment 
                                        implements AbsListView.OnScrollListener {
    /**
     * Key for the location id, used both in this fragment's arguments and as the intent extra the
     * host activity reads.
     */
    public final static String KEY_ID_LOCATION = "com.telrivik.android.oriflameexecutive2015.Location.id_location";
    
    /**
     * Cursors and data vars
     */
    private int mIdLocation;
    /**
     * Row of the requested location; setLocationDetails and formatAddress read its columns by
     * name.
     */
    private Cursor mLocation;
    /**
     * Floor plans of that location, handed to FloorplansCursorAdapter for the list.
     */
    private Cursor mFloorPlans;
    
    /**
     * Views
     */
    private FrameLayout mPhotoMapBox;
    private ListView mFloorPlansList;

        /**
         * Header views
         */
        private LinearLayout mHeader;
            /**
             * Empty space at the top of the list header, sized to the photo box plus name bar so
             * the header's content starts below them; touches that start on it are forwarded to
             * the map.
             */
            private View mHeaderPlaceHolder;
            private TextView mDescription;
            private TextView mLocationAddressTV;
            private TextView mLocationEmailTV;
            private TextView mLocationPhoneTV;
            private TextView mLocationWebTV;
            private LinearLayout mContactInfoHeaderLL;
        
        private ImageButton mToggleMap;
        private View mToggleMapShadow;
        private SquareImageView mPhoto;
        private SquareFrameLayout mMapBox;
        private LinearLayout mLocationNameBox;
            private TextView mLocationName;
    
    /**
     * Set when a touch starts on the placeholder and cleared on UP; while set, the list passes its
     * touch events to the map box.
     */
    private boolean mIsMapDragged;
    /**
     * Height of the top area that scrolls away, set after layout in setLocationDetails and 0 until
     * then.
     */
    private int mHeaderHeight = 0;
    private int mActionBarHeight = 0;
    
    
    private ActionBarUpdater mActionBarUpdater;
    
    /**
     * Callbacks the host activity implements for the action bar background and title.
     */
    public interface ActionBarUpdater {
        public void onShouldUpdateBg(int bgColor, int bgAlpha);
        public void onShouldSetTitle(String title);
    }
    
    /**
     * The id travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static LocationDetailsFragment create(int idLocation) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ID_LOCATION, idLocation);
        LocationDetailsFragment frag = new LocationDetailsFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_location_details, container, false);
        
        createViews(root, inflater);
        attachEvents();
        
        return root;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // A screen view is sent each time the activity is created, recreations included.
        Tracker t = App.getGaTracker();
            t.setScreenName("Android: Locations Details");
            t.send(new HitBuilders.AppViewBuilder().build());
        
        
        // Requires the fragment to be made through create, since the arguments are read without a
        // null check.
        mIdLocation = getArguments().getInt(KEY_ID_LOCATION);
        // A LIKE pattern with no wildcards matches the id's text as a whole, so this selects the
        // rows for this id.
        mLocation = getActivity().getContentResolver().query(
                TelrivikContract.LocationsEntry.CONTENT_URI, 
                null,
                "id_location LIKE ? ",
                new String[]{
                    String.valueOf(mIdLocation)
                }, 
                null
        );

        
        mFloorPlans = getActivity().getContentResolver().query(
                TelrivikContract.FloorPlansEntry.CONTENT_URI, 
                null, 
                "id_place LIKE ? ", 
                new String[]{
                    String.valueOf(mIdLocation)
                }, 
                null
        );
        
        // setLocationDetails reads from the current row, so the location cursor must sit on its
        // first row before the call.
        mLocation.moveToFirst();
        mFloorPlans.moveToFirst();
        
        setLocationDetails();
        
        // The header was already added in createViews, before this adapter is set.
        mFloorPlansList.setAdapter(new FloorplansCursorAdapter(getActivity(), mFloorPlans));
    }
    
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme's actionBarSize dimension to pixels for this display; 0 is
            // returned if the theme does not define it.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ActionBarUpdater fails here at once with an
            // IllegalStateException naming its class.
            mActionBarUpdater = (ActionBarUpdater) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Activity " + activity.getClass().getName() + " musi implementowa\u0107 ActionBarUpdater");
        }
    }
    
    private void setLocationDetails() {
        mActionBarHeight = getActionBarHeight();

        // The photo is shown only when there is an image URL and the device is not in landscape;
        // otherwise the photo, map box and map toggle are all hidden.
        if(!mLocation.getString(mLocation.getColumnIndex("image_url")).isEmpty() 
                    && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(
                    mLocation.getString(mLocation.getColumnIndex("image_url")), 
                    mPhoto
            );
        } else {
            mMapBox.setVisibility(View.GONE);
            mPhoto.setVisibility(View.GONE);
            mToggleMap.setVisibility(View.GONE);
            mToggleMapShadow.setVisibility(View.GONE);
        }
        
        // Posted so it runs after layout, when the heights it reads are known.
        mLocationNameBox.post(new Runnable() {
            @Override
            public void run() {
                // If the photo box has no height, the action bar height is used instead. With a
                // 600 px box and a 120 px name bar, the placeholder becomes 720 px tall.
                mHeaderHeight = mPhotoMapBox.getHeight() == 0 ? mActionBarHeight : mPhotoMapBox.getHeight();
                mHeaderPlaceHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight + mLocationNameBox.getHeight()));
            }
        });
        
        mLocationName.setText(mLocation.getString(mLocation.getColumnIndex("name")));
        
        mDescription.setText(mLocation.getString(mLocation.getColumnIndex("description")));
        // Each detail line is hidden when its column is empty.
        mDescription.setVisibility(mLocation.getString(mLocation.getColumnIndex("description")).isEmpty() ? View.GONE : View.VISIBLE);
        
        mLocationAddressTV.setText(formatAddress());
        // The address line stays visible if any of address, zip code or city is set.
        mLocationAddressTV.setVisibility(mLocation.getString(mLocation.getColumnIndex("address")).isEmpty() && mLocation.getString(mLocation.getColumnIndex("zip_code")).isEmpty() && mLocation.getString(mLocation.getColumnIndex("city")).isEmpty() ? View.GONE : View.VISIBLE);
        
        // The column value is formatted into the prefix string, and the result is parsed as HTML.
        mLocationEmailTV.setText(Html.fromHtml(getString(R.string.c_details_email_prefix, mLocation.getString(mLocation.getColumnIndex("email")))));
        mLocationEmailTV.setVisibility(mLocation.getString(mLocation.getColumnIndex("email")).isEmpty() ? View.GONE : View.VISIBLE);
        
        mLocationPhoneTV.setText(Html.fromHtml(getString(R.string.c_details_phone_prefix, mLocation.getString(mLocation.getColumnIndex("phone")))));
        mLocationPhoneTV.setVisibility(mLocation.getString(mLocation.getColumnIndex("phone")).isEmpty() ? View.GONE : View.VISIBLE);
        
        mLocationWebTV.setText(Html.fromHtml(getString(R.string.c_details_web_prefix, mLocation.getString(mLocation.getColumnIndex("website")))));
        mLocationWebTV.setVisibility(mLocation.getString(mLocation.getColumnIndex("website")).isEmpty() ? View.GONE : View.VISIBLE);
        
        // The contact header is hidden only when all four lines are.
        if(mLocationAddressTV.getVisibility() == View.GONE && mLocationEmailTV.getVisibility() == View.GONE && mLocationPhoneTV.getVisibility() == View.GONE && mLocationWebTV.getVisibility() == View.GONE) {
            mContactInfoHeaderLL.setVisibility(View.GONE);
        }
        
        
        final Geocoder geocoder = new Geocoder(getActivity());
        // The address is built before the task starts, so the background work reads no cursor.
        final String address = formatAddress();
        // The lookup may go over the network, so it runs off the main thread.
        new AsyncTask<Void, Void, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Void... params) {
                try {
                    // Geocodes the same formatted address, keeping at most one result. An
                    // IOException gives null.
                    return geocoder.getFromLocationName(address, 1);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Address> foundGeocode) {
                // A screen left before the lookup ended has no map to show it on.
                if (!isAdded()) {
                    return;
                }
                // An IOException or no match hides the map toggle. Otherwise the map is centred at
                // zoom 13 on the first match, with a marker there.
                if(foundGeocode == null || foundGeocode.size() == 0) {
                    mToggleMap.setVisibility(View.GONE);
                    mToggleMapShadow.setVisibility(View.GONE);
                } else {
                    mToggleMap.setVisibility(View.VISIBLE);
                    mToggleMapShadow.setVisibility(View.VISIBLE);

                    // The map is declared in this fragment's layout, so the child fragment manager holds it.
                    SupportMapFragment mapFrag = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
                    GoogleMap map = mapFrag.getMap();

                    final LatLng location = new LatLng(foundGeocode.get(0).getLatitude(), foundGeocode.get(0).getLongitude());

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
                    map.addMarker(new MarkerOptions().position(location));
                }
            }
        }.execute();
    }
    
    private void createViews(View root, LayoutInflater inflater) {
        mFloorPlansList = (ListView) root.findViewById(R.id.floorplans);
        mPhotoMapBox = (FrameLayout) root.findViewById(R.id.photoMapBox);
        mPhoto = (SquareImageView) root.findViewById(R.id.locationMainPhoto);
        mMapBox = (SquareFrameLayout) root.findViewById(R.id.mapBox);
        mLocationNameBox = (LinearLayout) root.findViewById(R.id.locationNameContainer);
        mLocationName = (TextView) root.findViewById(R.id.locationName);
        mToggleMap = (ImageButton) root.findViewById(R.id.toggleMap);
        mToggleMapShadow = root.findViewById(R.id.toggleMapShadow);
        
        // Inflated with mFloorPlansList as parent only for its layout params. addHeaderView then
        // adds it as the list's first item.
        mHeader = (LinearLayout) inflater.inflate(R.layout.listheader_location_details, mFloorPlansList, false);
            mHeaderPlaceHolder = mHeader.findViewById(R.id.photoPlaceHolder);
            mDescription = (TextView) mHeader.findViewById(R.id.description);
            mLocationAddressTV = (TextView) mHeader.findViewById(R.id.locationAddress);
            mLocationEmailTV = (TextView) mHeader.findViewById(R.id.locationEmailAddress);
            mLocationPhoneTV = (TextView) mHeader.findViewById(R.id.locationPhoneNumber);
            mLocationWebTV = (TextView) mHeader.findViewById(R.id.locationWebsite);
            mContactInfoHeaderLL = (LinearLayout) mHeader.findViewById(R.id.contactInfoHeader);
        
        mFloorPlansList.addHeaderView(mHeader);
        
        // Only DOWN and UP change the flag; returning false leaves the event unconsumed here.
        mHeaderPlaceHolder.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    mIsMapDragged = true;
                }
                
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    mIsMapDragged = false;
                }
                return false;
            }
        });
        
        // Touches started on the header placeholder are forwarded to the map underneath
        mFloorPlansList.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;
                // UP clears the flag before the check, so the gesture's UP goes to the list and
                // not to the map.
                if(MotionEvent.ACTION_UP == event.getAction()) {
                    mIsMapDragged = false;
                }
                
                // While the flag is set, the event is passed to the map box and reported as
                // handled.
                if(mIsMapDragged) {
                    mMapBox.dispatchTouchEvent(event);
                } else {
                    handled = false;
                }
                
                return handled;
            }
        });
        
        mToggleMap.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Map and photo visibilities are flipped together, so when one is shown the other
                // is hidden.
                mMapBox.setVisibility(mMapBox.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                mPhoto.setVisibility(mPhoto.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // The analytics event is sent only when the map is revealed, and the button icon
                // then offers the photo.
                if(mMapBox.getVisibility() == View.VISIBLE) {
                    Tracker t = App.getGaTracker();
                    t.send(new HitBuilders.EventBuilder().setCategory("Android").setAction("Show Map Action").setLabel("Location").build());
                    mToggleMap.setImageResource(R.drawable.ic_action_photo);
                } else {
                    mToggleMap.setImageResource(R.drawable.ic_action_map);
                }
            }
        });
    }

    private void attachEvents() {
        mFloorPlansList.setOnScrollListener(this);
    }
    
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        
        // Nothing moves in landscape, where setLocationDetails hid the photo.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int scroll_y = getScrollY(view);
            
            // Lowest translation: the top area scrolls up until an action bar height of it
            // remains. With a header height of 600 and an action bar of 112 this is -488.
            final int min_translation = -mHeaderHeight + mActionBarHeight;
            // Follows the scroll down to that limit: scroll 200 gives -200, and scroll 700 gives
            // -488.
            int translation = Math.max(-scroll_y, min_translation);
            
            mLocationNameBox.setTranslationY(translation);
            // The photo box moves at half speed, -100 for -200, which gives the parallax.
            mPhotoMapBox.setTranslationY(translation / 2);
            mToggleMap.setTranslationY(translation);
            mToggleMapShadow.setTranslationY(translation);
            
            // Only at the limit is the action bar made opaque (255); anywhere above it, it is
            // fully transparent (0).
            if(translation == min_translation) {
                ((LocationDetailsActivity)getActivity()).setActionBarBgAlpha(255);
            } else {
                ((LocationDetailsActivity)getActivity()).setActionBarBgAlpha(0);
            }
        }
    }
    
    /**
     * Builds the address, with "zip city" on a second line, or only the city when there is no zip
     * code. Address A, zip Z, city C gives "A\nZ C", and without Z gives "A\nC".
     */
    private String formatAddress() {
        StringBuilder builder = new StringBuilder();
        builder.append(mLocation.getString(mLocation.getColumnIndex("address")));
        // The newline is appended even when the address is empty, so a city alone gives a leading
        // blank line.
        builder.append("\n");
        if(!mLocation.getString(mLocation.getColumnIndex("zip_code")).isEmpty()) {
            builder.append(mLocation.getString(mLocation.getColumnIndex("zip_code")));
            builder.append(" ");
        }
        builder.append(mLocation.getString(mLocation.getColumnIndex("city")));
        
        return builder.toString();
    }
    
    /**
     * Estimates the scrolled distance from the first visible child alone.
     */
    private int getScrollY(AbsListView view) {
        int scrollY = 0;
        
        View child = view.getChildAt(0);
        // With no child, 0 is returned.
        if (child != null){
            int firstVisiblePosition = view.getFirstVisiblePosition();
            // The first child's hidden part, plus each position above it counted at that child's
            // height, plus mHeaderHeight once the header row is off screen. First visible position
            // 2, child top -30, height 150 and header height 600 give 30 + 300 + 600 = 930.
            scrollY = -child.getTop() + (firstVisiblePosition * child.getHeight()) + 
                (firstVisiblePosition >= 1 ? mHeaderHeight : 0);
        }

        return scrollY;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both cursors are opened again in onActivityCreated when the view is recreated.
        mLocation.close();
        mFloorPlans.close();
    }

}
