/*
 * Shows one community user's profile, read from the users content provider by the id in the
 * fragment's arguments, and lets the viewer send that user an invitation to connect. onCreateView
 * finds the views through createViews. onActivityCreated then attaches the scroll and click
 * listeners, queries the cursor and fills the views through setData, which also builds experience
 * and education rows from JSON text in the cursor and formats their dates with getDate. In
 * portrait, when there is a photo, scrolling slides the name bar over the photo and makes the host
 * activity's action bar opaque once the bar reaches it. Sent invitations are stored in the default
 * shared preferences under the user's email.
 */
package com.telrivik.android.app.community;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.ScrollLayout;
import com.telrivik.android.utils.views.SquareImageView;
import com.elralor.ElraLor;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom fragment, which loads community item
 * information from cursor and displays it.
 *
 */
public class CommunityDetailsFragment extends Fragment
{
    /**
     * Key for the name bar's Y position, saved on rotation and restored only in portrait.
     */
    private static final String KEY_NAMEBAR_TRANSITION="KEY_NAMEBAR_TRANSITION";
    public static final String KEY_USER_ID = "KEY_USER_ID";
    public static final String KEY_SHOW_ME = "KEY_SHOW_ME";
    /**
     * Set from the arguments written by newInstance and used as the only selection argument of the
     * query.
     */
    private String mUserId;
    /**
     * Holds the queried user row from onActivityCreated until onDestroyView closes it.
     */
    private Cursor mUser;
    private SquareImageView mUserPhoto;
    private TextView mUsername, mCompanyName, mDescription;
    private View mDescriptionContainer, mPlaceholder, mBlubar;
    private ScrollLayout mScrollView;
    private LinearLayout mExperienceContainer, mEducationContainer, mUserInfoContainer;
    private ElraLor mElraLor;
    private Button mConnectToInBtn;

    /**
     * Empty constructor.
     */
    public CommunityDetailsFragment() {
    }

    /**
     * "Newinstance" pattern to crate fragment.
     *
     * @param user_id
     * @return fragment
     */
    public static CommunityDetailsFragment newInstance(String user_id) {
        // The id goes into the arguments rather than a field so that it survives when the system
        // recreates the fragment.
        Bundle args=new Bundle();
        args.putString(KEY_USER_ID,user_id);
        CommunityDetailsFragment fragment=new CommunityDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // createViews must run here, because onActivityCreated, the listeners and setData all use
        // the fields it fills.
        View view=inflater.inflate(R.layout.fragment_community_details, container, false);
        createViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Tracker tracker = App.getGaTracker();
        tracker.setScreenName("Android: Community Details");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        // The listeners read the cursor only when they fire, so attaching them before the query is
        // run is enough.
        attachEvents();
        if (getArguments()!=null)
            mUserId=getArguments().getString(KEY_USER_ID);

        // Only the first matching row is used. setData and the listeners all read from this
        // cursor. With no such user there is no profile to show and no one to connect with.
        mUser=getActivity().getContentResolver().query(TelrivikContract.UsersEntry.CONTENT_URI,null, "id_user = ? ", new String[]{mUserId}, null);
        if (mUser!=null && mUser.moveToFirst())
        {
            setData();
        }
        else
        {
            // With no user row the connect button is hidden, while the other views keep their
            // layout defaults.
            mConnectToInBtn.setVisibility(View.GONE);
        }

        if (savedInstanceState!=null)
        {
            // Only portrait restores the saved Y, matching the scroll listener, which moves the
            // bar only outside landscape.
            if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT)
            {
                mBlubar.setY(savedInstanceState.getInt(KEY_NAMEBAR_TRANSITION));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The value comes from getY, translation included, and is restored through setY.
        outState.putInt(KEY_NAMEBAR_TRANSITION,(int) mBlubar.getY());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listeners read the cursor until the views go; it is queried again with the view.
        if (mUser!=null)
            mUser.close();
    }

    /**
     * Attach fragment event listeners
     */
    private void attachEvents() {
        // Scrolling produces a parallax effect: the photo moves at half the scroll speed, and the
        // name bar follows the scroll but stops under the action bar.
        mScrollView.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {
            @Override
            public void onScroll(ScrollView scrollView, int x, int y, int oldX, int oldY)
            {
                // The effect runs only when the user has a photo URL and the screen is not in
                // landscape, the same cases in which setData shows the photo.
                if (!mUser.getString(mUser.getColumnIndex("image_url")).isEmpty() && getResources().getConfiguration().orientation !=Configuration.ORIENTATION_LANDSCAPE) {
                    // Example: with a photo 600 px high and an action bar 112 px high, scrolling
                    // to y=100 gives 500, so the bar sits 500 px down and the action bar stays
                    // transparent.
                    int scroll_y=(-y+mUserPhoto.getHeight());
                    // At y=550 the raw value is 50, which is clamped to 112, so the name bar stops
                    // right under the action bar.
                    int translation_y=Math.max(scroll_y,((ActionBarActivity)getActivity()).getSupportActionBar().getHeight());
                    mBlubar.setTranslationY(translation_y);
                    // The integer halving means y=101 moves the photo up by 50 px.
                    mUserPhoto.setTranslationY((-y/2));
                    // The action bar turns fully opaque only while the name bar is pinned under
                    // it, and becomes transparent again as soon as it moves down.
                    if (translation_y==((ActionBarActivity)getActivity()).getSupportActionBar().getHeight())
                        ((CommunityDetailsActivity)getActivity()).setActionBarBgAlpha(255);
                    else
                        ((CommunityDetailsActivity)getActivity()).setActionBarBgAlpha(0);
                }
            }
        });

        mConnectToInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectWithUser();
            }
        });
    }

    /**
     * Method, which sends connect request to the user's
     * email.
     */
    private void connectWithUser()
    {
        // An analytics event is sent for every tap, whether or not the request then succeeds.
        Tracker tracker = App.getGaTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Android")
                .setAction("Connect Action")
                .setLabel("Community")
                .build());
        // The body holds a subject, a message, one recipient found by email with first and last
        // name, and an item-content entry whose invitation-request has connect-type friend.
        JsonObject json_body=new JsonObject();
        json_body.addProperty("subject","Invitation to connect");
        json_body.addProperty("body","Say yes!");
        JsonObject recipients=new JsonObject();
        JsonArray values=new JsonArray();
        JsonObject value=new JsonObject();
        JsonObject person=new JsonObject();

        person.addProperty("_path", "/people/email=" + mUser.getString(mUser.getColumnIndex("email")));
        person.addProperty("first-name",mUser.getString(mUser.getColumnIndex("firstname")));
        person.addProperty("last-name",mUser.getString(mUser.getColumnIndex("lastname")));

        value.add("person",person);
        values.add(value);
        recipients.add("values",values);

        json_body.add("recipients",recipients);

        JsonObject item_content=new JsonObject();
        JsonObject invitation_request=new JsonObject();
        invitation_request.addProperty("connect-type","friend");
        item_content.add("invitation-request",invitation_request);

        json_body.add("item-content",item_content);

        // The endpoint comes from a string resource, and the access token from
        // ElraLor.getAccessToken() is passed as a query parameter.
        String urlString = getString(R.string.c_linkedin_api_url) + "/v1/people/~/mailbox?format=json&" +
                "oauth2_access_token=" + ElraLor.getAccessToken();

        // The JSON object is sent as the request body, with headers asking for JSON in both
        // directions.
        Builders.Any.F ion=Ion.with(getActivity()).
                load(urlString).
                setHeader("x-li-format","json").
                setHeader("Content-Type","application/json").
                setJsonObjectBody(json_body);

        // The reply may come after the user has left the screen, so the callback keeps the
        // application context and the email instead of the activity and the cursor.
        final Context context=getActivity().getApplicationContext();
        final String email=mUser.getString(mUser.getColumnIndex("email"));
        // The reply is read as a string, and the request counts as sent only when that string is
        // empty.
        ion.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // A null result, which comes with a failure, and any non-empty reply both lead to
                // the error toast.
                if (result!=null && result.equals("")) {
                    // Within this branch the ternaries always pick the sent state, leaving the
                    // button disabled with the sent label.
                    mConnectToInBtn.setEnabled(!result.equals(""));
                    mConnectToInBtn.setText(result.equals("") ? R.string.linkedin_connect_sent : R.string.linkedin_connect);
                    // This flag is what setData reads on the next visit, which keeps the button
                    // disabled for this email.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(email,true).apply();
                }
                else
                    Toast.makeText(context, R.string.linkedin_connect_error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Parse data from cursor an populates
     * created views.
     */
    private void setData()
    {
        // The row must be positioned, as onActivityCreated ensures with moveToFirst before calling
        // this.
        String username=mUser.getString(mUser.getColumnIndex("firstname"))+" "+mUser.getString(mUser.getColumnIndex("lastname"));
        String job_details=mUser.getString(mUser.getColumnIndex("headline"));
        String description=mUser.getString(mUser.getColumnIndex("description"));
        String image_url=mUser.getString(mUser.getColumnIndex("image_url"));
        String email=mUser.getString(mUser.getColumnIndex("email"));
        // A missing preference means no invitation has been sent, so the button starts enabled
        // with the connect label.
        boolean is_already_connected=PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(email,false);
        mConnectToInBtn.setEnabled(!is_already_connected);
        mConnectToInBtn.setText(is_already_connected ? R.string.linkedin_connect_sent : R.string.linkedin_connect);

        // When the viewer's own stored email matches this profile, the button is hidden so users
        // cannot invite themselves.
        String my_email=PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("com.telrivik.android.oriflameexecutive2015.LINKEDIN_EMAIL", "");
        if (my_email.equals(email))
            mConnectToInBtn.setVisibility(View.GONE);

        // The photo header is used only when the URL is non-empty, is not the text "false" and the
        // screen is not in landscape.
        if (!image_url.isEmpty() && !image_url.equals("false") && getResources().getConfiguration().orientation !=Configuration.ORIENTATION_LANDSCAPE)
        {
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(image_url,mUserPhoto);
            mUserPhoto.setVisibility(View.VISIBLE);
            mScrollView.setBackgroundColor(getResources().getColor(R.color.transparent));

            // Posting waits for layout, since view heights read as zero before the first layout
            // pass.
            mUserPhoto.post(new Runnable() {
                @Override
                public void run() {
                    // The placeholder reserves the photo's height plus the bar's height, so the
                    // scroll content starts below both.
                    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mUserPhoto.getHeight()+mBlubar.getHeight());
                    mPlaceholder.setLayoutParams(lp);
                    // The name bar is placed at the photo's bottom edge, which is its resting
                    // position before any scroll.
                    mBlubar.setY(mUserPhoto.getBottom());
                }
            });
        }
        else
        {
            ((CommunityDetailsActivity)getActivity()).setActionBarBgAlpha(255);
            // Without a photo the action bar was already made opaque on the line above, and a
            // white background replaces the transparent one.
            mUserPhoto.setVisibility(View.GONE);
            mScrollView.setBackgroundColor(getResources().getColor(R.color.white));

            mBlubar.post(new Runnable() {
                @Override
                public void run() {
                    // Example: a name bar 80 px high and an action bar 112 px high give a
                    // placeholder 192 px high.
                    int height_with_placeholder=mBlubar.getHeight()+((ActionBarActivity)getActivity()).getSupportActionBar().getHeight();
                    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height_with_placeholder);
                    mPlaceholder.setLayoutParams(lp);
                    // The bar is shifted down by the action bar's height so that it starts right
                    // below it.
                    mBlubar.setTranslationY(((ActionBarActivity)getActivity()).getSupportActionBar().getHeight());
                }
            });
        }
        mUsername.setText(username);
        mCompanyName.setText(job_details);
        // Hiding an empty headline avoids a blank line under the name.
        mCompanyName.setVisibility(job_details.isEmpty() ? View.GONE : View.VISIBLE);
        mDescription.setText(description);
        mDescriptionContainer.setVisibility(!description.isEmpty() ? View.VISIBLE : View.GONE);
        // Experience is built before education, so its rows come first in the layout.
        setExperience();
        setEducation();
    }

    /**
     * Parse education information and set it to the
     * views
     */
    private void setEducation() {
        try {
            // The education column holds JSON text whose "values" array has one object per school.
            JSONObject whole_edu=new JSONObject(mUser.getString(mUser.getColumnIndex("education")));
            // An absent or empty array hides the container; it is made visible again only when a
            // row is added.
            if (whole_edu.isNull("values") || whole_edu.getJSONArray("values").length()==0)
                mEducationContainer.setVisibility(View.GONE);
            JSONArray education_array=whole_edu.getJSONArray("values");

            for (int i=0;i<education_array.length();i++)
            {
                JSONObject education=education_array.getJSONObject(i);
                // Each missing field becomes an empty string, so it is left out of the text rather
                // than shown as null.
                String school_name=education.isNull("schoolName") ? "" : education.getString("schoolName");
                String field_of_study=education.isNull("fieldOfStudy") ? "" : education.getString("fieldOfStudy");
                String degree=education.isNull("degree") ? "" : education.getString("degree");
                String start_date=education.isNull("startDate") ? "" : getDate(education.getJSONObject("startDate"),false);
                // A missing end date reads as the "now" string, e.g. "September 2010 - now".
                String end_date=education.isNull("endDate") ? getResources().getString(R.string.c_general_now) : getDate(education.getJSONObject("endDate"),false);
                // Each entry inflates its own copy of the shared item layout, which has a title
                // and a details line.
                LinearLayout experience_item=(LinearLayout) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_experience,null,false);
                TextView title_tv=(TextView) experience_item.findViewById(R.id.userExperienceTitle);
                // The non-empty parts go on separate lines, e.g. school "X" and field "Y" with no
                // degree give "X\nY".
                title_tv.setText(school_name+(field_of_study.isEmpty() ? "" : "\n"+field_of_study)+(degree.isEmpty() ? "" : "\n"+degree));
                TextView details_tv=(TextView) experience_item.findViewById(R.id.userExperienceDetails);
                // With no start date the line begins with " - ".
                details_tv.setText(start_date+" - "+end_date);

                mEducationContainer.addView(experience_item);
                mEducationContainer.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // A malformed entry stops the loop there, and rows added before it stay on screen.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse experience information and set it to the
     * views
     */
    private void setExperience()
    {
        try {
            // The experience column holds JSON text whose "values" array has one object per
            // position.
            JSONObject whole_exp=new JSONObject(mUser.getString(mUser.getColumnIndex("experience")));
            if (mUser.getString(mUser.getColumnIndex("experience")).isEmpty() || whole_exp.isNull("values") || whole_exp.getJSONArray("values").length()==0)
                mExperienceContainer.setVisibility(View.GONE);
            JSONArray experience_array=whole_exp.getJSONArray("values");
            for (int i=0;i<experience_array.length();i++)
            {
                JSONObject experience=experience_array.getJSONObject(i);
                String title=experience.isNull("title") ? "" : experience.getString("title");
                String start_date=experience.isNull("startDate") ? "" : getDate(experience.getJSONObject("startDate"),false);
                // An isCurrent flag only takes effect when an endDate is present, because getDate
                // then returns the "now" string.
                boolean is_current=(!experience.isNull("isCurrent") && experience.getBoolean("isCurrent"));
                // A missing endDate also reads as "now", so open-ended positions show "now" with
                // or without the flag.
                String end_date=experience.isNull("endDate") ? getResources().getString(R.string.c_general_now) : getDate(experience.getJSONObject("endDate"),is_current);
                // The company name is read from the nested company object, and either level being
                // null gives an empty string.
                String company_name=(experience.isNull("company") || experience.getJSONObject("company").isNull("name")) ? "" : experience.getJSONObject("company").getString("name");

                LinearLayout experience_item=(LinearLayout) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_experience,null,false);
                TextView title_tv=(TextView) experience_item.findViewById(R.id.userExperienceTitle);
                // The title and the company go on separate lines, e.g. "Engineer\nAcme".
                title_tv.setText(title+(company_name.isEmpty() ? "" : "\n"+company_name));
                TextView details_tv=(TextView) experience_item.findViewById(R.id.userExperienceDetails);
                details_tv.setText(start_date+" - "+end_date);

                mExperienceContainer.addView(experience_item);
                mExperienceContainer.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // Rows added before a failing entry stay on screen, and later entries are not shown.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method, which builds a "month year" string from a date JSONObject
     *
     * @param date
     * @param is_current
     * @return parsed date string
     */
    private String getDate(JSONObject date, boolean is_current) throws JSONException, ParseException {
        String text;
        // Both parts are optional, and a missing year leaves only the month.
        String year=date.isNull("year") ? "" : date.getString("year");
        String month=date.isNull("month") ? "" : date.getString("month");

        // Only the experience end date passes true; every other call formats the month and year.
        if (is_current)
            text=getResources().getString(R.string.c_general_now);
        else
        {
            if (!month.isEmpty())
            {
                // The numeric month is parsed with "MM" and printed with "LLLL", the stand-alone
                // full month name in the default locale, e.g. "3" gives the name of March.
                SimpleDateFormat sdf = new SimpleDateFormat("MM");
                SimpleDateFormat output = new SimpleDateFormat("LLLL");
                Date d = sdf.parse(month);
                month = output.format(d);
                // The first letter is upper-cased because some locales write month names in lower
                // case.
                month=month.substring(0,1).toUpperCase()+month.substring(1);
            }
            // Example: month "3" and year "2014" give "March 2014" in English, month absent gives
            // "2014", and both absent give "".
            text=(month.isEmpty() ? "" : month+" ")+year;
        }
        return text;
    }

    /**
     * Find all necessary views from xml layout
     */
    private void createViews(View view) {
        // Each lookup expects the id to be present in fragment_community_details.
        mPlaceholder=view.findViewById(R.id.photoPlaceHolder);
        mScrollView=(ScrollLayout) view.findViewById(R.id.userScroll);
        mExperienceContainer=(LinearLayout) view.findViewById(R.id.experienceContainer);
        mEducationContainer=(LinearLayout) view.findViewById(R.id.educationContainer);
        mUserInfoContainer=(LinearLayout) view.findViewById(R.id.userInfoContainer);
        mUserPhoto=(SquareImageView) view.findViewById(R.id.userPhoto);
        mUsername=(TextView) view.findViewById(R.id.userName);
        mCompanyName=(TextView) view.findViewById(R.id.userCompanyData);
        mDescription=(TextView) view.findViewById(R.id.userDescription);
        mDescriptionContainer=view.findViewById(R.id.descriptionContainer);
        mBlubar=view.findViewById(R.id.blubar);
        mConnectToInBtn=(Button) view.findViewById(R.id.inConnect);
    }
}
