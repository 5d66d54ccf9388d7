/*
 * Shows the sponsor list and opens a sponsor's details on tap. onCreateView reveals the progress
 * stub. onActivityCreated then tries setAdapter, which reads the local sponsors table through the
 * content provider. If that table has rows, the adapter is built and loader 0 starts; each cursor
 * it loads replaces the adapter's in onLoadFinished. Otherwise getSponsorsData asks Model for the
 * sponsors JSON, stores each element with addSponsor, and retries setAdapter. The empty stub is
 * shown on network failure or when nothing was stored. mAdapter exists only after a successful
 * setAdapter, and the click listener and onLoadFinished use it.
 */
package com.telrivik.android.app.sponsors.list;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.sponsors.Model;
import com.telrivik.android.app.sponsors.details.SponsorDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView mListView;
    private ViewStub mEmptyView;
    private SponsorListCursorAdapter mAdapter;
    private ViewStub mProgressVS;

    public SponsorListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sponsors_list,container, false);

        mListView = (ListView) rootView.findViewById(R.id.sponsorsList);
        mEmptyView = (ViewStub) rootView.findViewById(R.id.empty);
        mProgressVS = (ViewStub) rootView.findViewById(R.id.emptyProgress);
        // Making a ViewStub visible inflates its layout, so the progress indicator appears until
        // data or a failure arrives.
        mProgressVS.setVisibility(View.VISIBLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), SponsorDetailsActivity.class);


                // The detail screen gets the sponsor id read as a string under the extra key
                // KEY_ID_SPONSOR, not the list row id.
                Cursor sponsor = mAdapter.getItem(position);
                intent.putExtra("KEY_ID_SPONSOR",sponsor.getString(sponsor.getColumnIndex(TelrivikContract.SponsorsEntry.ID_SPONSOR)));
                startActivity(intent);

            }
        });


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // One screen-view hit is sent to Google Analytics each time the activity is created.
        Tracker t = App.getGaTracker();
            t.setScreenName("Android: Sponsors List");
            t.send(new HitBuilders.AppViewBuilder().build());

            ((MainActivity)getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // The network is only contacted when the local table is empty or cannot be queried.
        if (!setAdapter()) {
            getSponsorsData();
        }

    }

    private boolean setAdapter() {

        Cursor cursor = getActivity().getContentResolver().query(TelrivikContract.SponsorsEntry.CONTENT_URI,null,null,null,null);

        boolean res = false;
        
        // A cursor with rows becomes the adapter's cursor and is not closed here. An empty one is
        // closed because nothing else keeps it.
        if (cursor != null && cursor.getCount()>0) {
            res = true;
            mAdapter = new SponsorListCursorAdapter(getActivity(), cursor);

            mListView.setAdapter(mAdapter);
            mProgressVS.setVisibility(View.GONE);

            // The loader keeps the list in step with later provider changes. Its first result
            // replaces the cursor queried just above.
            getLoaderManager().initLoader(0, null, this);
        } else if (cursor != null) {
            cursor.close();
        }

        return res;
    }

    private void getSponsorsData() {

        Model model = new Model(getActivity());

        OnDataReceivedListener<String> onSponsorsReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                mProgressVS.setVisibility(View.GONE);
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A JSONException on any element ends the loop. Rows inserted before it
                        // stay and are listed below.
                        addSponsor(jsonArray.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The table is queried again after the inserts. The empty view appears only
                // when the reply yielded no rows at all.
                if (!setAdapter()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        };

        OnDataFailureListener onSponsorsFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                mProgressVS.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        };

        model.getSponsors(onSponsorsReceived, onSponsorsFailed);
    }

    /**
     * Maps one sponsor JSON object to a provider insert. A missing or non-numeric id_sponsor
     * throws before anything is inserted.
     */
    private void addSponsor(JSONObject jsonObject) throws JSONException {
        ContentValues values = new ContentValues();

        values.put(TelrivikContract.SponsorsEntry.ID_SPONSOR, jsonObject.getLong("id_sponsor"));
        // isNull is true both for a missing key and for JSON null. Either way an empty string is
        // stored, which keeps text columns non-null.
        values.put(TelrivikContract.SponsorsEntry.NAME, jsonObject.isNull("name") ? "" : jsonObject.getString("name"));
        values.put(TelrivikContract.SponsorsEntry.TITLE, jsonObject.isNull("title") ? "" : jsonObject.getString("title"));
        values.put(TelrivikContract.SponsorsEntry.DESCRIPTION, jsonObject.isNull("description") ? "" : jsonObject.getString("description"));
        values.put(TelrivikContract.SponsorsEntry.ADDRESS, jsonObject.isNull("address") ? "" : jsonObject.getString("address"));
        values.put(TelrivikContract.SponsorsEntry.CITY, jsonObject.isNull("city") ? "" : jsonObject.getString("city"));
        values.put(TelrivikContract.SponsorsEntry.ZIP_CODE, jsonObject.isNull("zip_code") ? "" : jsonObject.getString("zip_code"));
        values.put(TelrivikContract.SponsorsEntry.PHONE, jsonObject.isNull("phone") ? "" : jsonObject.getString("phone"));
        values.put(TelrivikContract.SponsorsEntry.FAX, jsonObject.isNull("fax") ? "" : jsonObject.getString("fax"));
        values.put(TelrivikContract.SponsorsEntry.EMAIL, jsonObject.isNull("email") ? "" : jsonObject.getString("email"));
        values.put(TelrivikContract.SponsorsEntry.WEBSITE, jsonObject.isNull("website") ? "" : jsonObject.getString("website"));
        values.put(TelrivikContract.SponsorsEntry.FACEBOOK, jsonObject.isNull("facebook") ? "" : jsonObject.getString("facebook"));
        values.put(TelrivikContract.SponsorsEntry.TWITTER, jsonObject.isNull("twitter") ? "" : jsonObject.getString("twitter"));
        values.put(TelrivikContract.SponsorsEntry.LINKED_IN, jsonObject.isNull("linked_in") ? "" : jsonObject.getString("linked_in"));
        values.put(TelrivikContract.SponsorsEntry.YOUTUBE, jsonObject.isNull("youtube") ? "" : jsonObject.getString("youtube"));
        // The string "false" also counts as no image. It is stored as empty, and the adapter then
        // shows the name instead of a logo.
        values.put(TelrivikContract.SponsorsEntry.IMAGE_URL, jsonObject.isNull("image_url") || jsonObject.getString("image_url").equals("false") ? "" : jsonObject.getString("image_url"));

        // Width and height are stored only when the size object is present. Otherwise the values
        // carry no image size at all.
        JSONObject imageSize = jsonObject.optJSONObject("image_original_size");
        if (imageSize != null) {
            values.put(TelrivikContract.SponsorsEntry.IMAGE_WIDTH, imageSize.getInt("width"));
            values.put(TelrivikContract.SponsorsEntry.IMAGE_HEIGHT, imageSize.getInt("height"));
        }


        getActivity().getContentResolver().insert(TelrivikContract.SponsorsEntry.CONTENT_URI,values);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All columns and all rows of the sponsors table, in the provider's default order.
        return new CursorLoader(getActivity(),
                TelrivikContract.SponsorsEntry.CONTENT_URI,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Any data hides the empty view again, for example after a fetch that first failed but
        // whose rows arrive later.
        mEmptyView.setVisibility(View.GONE);
        mAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
