/*
 * Lists attendees after sign-in. With no ElraLor access token the sign-in button shows; otherwise,
 * or after a successful sign-in, getUsersData requests dmsUsers/getAll. onDataReceived replaces
 * the users table with the reply, then queries it sorted by first and last name and lists the
 * rows. Tapping a row opens CommunityDetailsActivity with that row's id_user.
 */
package com.telrivik.android.app.community;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract.UsersEntry;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.elralor.ElraLor;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Attendees section: asks for the LinkedIn sign-in first, then downloads the
 * conference's attendees into the users table and lists them.
 *
 */
public class CommunityLoginFragment extends Fragment implements
        OnDataReceivedListener<String>, OnDataFailureListener {

    /**
     * CommunityDetailsFragment reads the member's e-mail under this key to hide the connect
     * button on the member's own profile.
     */
    private static final String KEY_LINKEDIN_EMAIL = "com.telrivik.android.oriflameexecutive2015.LINKEDIN_EMAIL";

    private Button mSignInBtn;
    private ListView mList;
    private View mProgress;
    private CommunityCursorAdapter mAdapter;

    /**
     * Empty public constructor, which the system needs to recreate the fragment.
     */
    public CommunityLoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        createViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports a screen view under a fixed name each time the host activity is created.
        Tracker tracker = App.getGaTracker();
        tracker.setScreenName("Android: Community");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        // attachEvents runs before either branch, so the sign-in button already has its click
        // handler when it becomes visible.
        attachEvents();

        // The session outlives the fragment, so a later visit goes straight to the list.
        if (ElraLor.getAccessToken() == null)
            mSignInBtn.setVisibility(View.VISIBLE);
        else
            getUsersData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No loader owns the list's cursor, so it is closed with the list.
        if (mAdapter != null)
            mAdapter.changeCursor(null);
    }

    private void createViews(View view) {
        mSignInBtn = (Button) view.findViewById(R.id.inSignIn);
        mList = (ListView) view.findViewById(R.id.communityList);
        mProgress = view.findViewById(R.id.communityProgress);
    }

    private void attachEvents() {
        mSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ElraLor.signIn(new ElraLor.OnSignInListener() {
                    @Override
                    public void onSignedIn(String accessToken, String email) {
                        // The e-mail is saved before the list loads; apply writes it
                        // asynchronously.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(KEY_LINKEDIN_EMAIL, email).apply();
                        getUsersData();
                    }
                });
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the adapter's cursor moved to the clicked row.
                Cursor cursor = mAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), CommunityDetailsActivity.class);
                // id_user is read as a string, so the details screen gets the id as text, for
                // example "42".
                intent.putExtra(CommunityDetailsFragment.KEY_USER_ID, cursor.getString(cursor.getColumnIndex("id_user")));
                startActivity(intent);
            }
        });
    }

    private void getUsersData() {
        // Hides sign-in and shows progress; both reply handlers hide progress again.
        mSignInBtn.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        // This fragment is both the success and the failure listener, so the reply arrives in
        // onDataReceived or in onFailure.
        API.with(getActivity()).query("dmsUsers/getAll", new HashMap<String, String>(),
                API.replyCallback(getActivity(), this, this));
    }

    @Override
    public void onDataReceived(String data) {
        // The reply may arrive after the user has left the section.
        if (!isAdded())
            return;
        mProgress.setVisibility(View.GONE);
        try {
            // If the reply isn't a JSON array, nothing is deleted and the old rows are listed. If
            // parsing fails partway, the users added before the bad entry stay and the later ones
            // are skipped.
            JSONArray users = new JSONArray(data);
            // The table holds the attendees of the current conference only.
            getActivity().getContentResolver().delete(UsersEntry.CONTENT_URI, null, null);
            for (int i = 0; i < users.length(); i++) {
                addUser(users.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rows come back sorted by first name, then last name, whatever order the reply had.
        mAdapter = new CommunityCursorAdapter(getActivity(),
                getActivity().getContentResolver().query(UsersEntry.CONTENT_URI, null, null, null, "firstname, lastname"));
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {
        if (!isAdded())
            return;
        mProgress.setVisibility(View.GONE);
        // The message comes from the API error object and is shown as it is.
        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps one reply object to a users row. id_user must be present and convertible to a number,
     * or getLong throws and ends the whole loop in onDataReceived. For example, image_url "false"
     * is stored as "", a URL is stored unchanged, and null becomes "".
     */
    private void addUser(JSONObject user) throws JSONException {
        ContentValues cv = new ContentValues();
        cv.put(UsersEntry.ID_USER, user.getLong("id_user"));
        cv.put(UsersEntry.FIRSTNAME, getText(user, "firstname"));
        cv.put(UsersEntry.LASTNAME, getText(user, "lastname"));
        cv.put(UsersEntry.EMAIL, getText(user, "email"));
        cv.put(UsersEntry.PHONE, getText(user, "phone"));
        cv.put(UsersEntry.DESCRIPTION, getText(user, "description"));
        // The literal "false" means no photo, as for speakers.
        cv.put(UsersEntry.IMAGE_URL, getText(user, "image_url").equals("false") ? "" : getText(user, "image_url"));
        cv.put(UsersEntry.HEADLINE, getText(user, "headline"));
        cv.put(UsersEntry.FACEBOOK, getText(user, "facebook"));
        cv.put(UsersEntry.TWITTER, getText(user, "twitter"));
        cv.put(UsersEntry.LINKED_IN, getText(user, "linked_in"));
        cv.put(UsersEntry.EXPERIENCE, getText(user, "experience"));
        cv.put(UsersEntry.EDUCATION, getText(user, "education"));
        cv.put(UsersEntry.COUNTRY_NAME, getText(user, "country_name"));

        // One insert per user, each a separate provider call.
        getActivity().getContentResolver().insert(UsersEntry.CONTENT_URI, cv);
    }

    /**
     * A missing or null field is stored as "", which the adapter and details screen read as empty.
     */
    private static String getText(JSONObject user, String name) throws JSONException {
        // isNull is true both for an absent key and for JSON null, so {"phone":null} gives "".
        // Other values, such as numbers, come back in their string form.
        return user.isNull(name) ? "" : user.getString(name);
    }
}
