/*
 * Shows the conference name and date range from the conference preferences file, checks the
 * entered email and password, and sends them through Model.loginUser with this fragment as both
 * result and failure listener. A reply other than "false" sets the logged-in flag in the default
 * preferences, starts ContentLoaderActivity and finishes the host activity. A password reminder
 * runs through RemindPasswordFragment shown as a child dialog. A result back to onActivityResult
 * calls Model.remindPassword with the two reminder listeners built in attachEvents. Views are
 * bound in onCreateView, before onActivityCreated fills them and attaches their listeners.
 */
package com.telrivik.android.app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.Error;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.views.ClearableEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginUserFragment extends Fragment implements OnDataFailureListener,
                                                            OnDataReceivedListener<String>{

    public static final String EMAIL_REGEX = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9]"+
            "[a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
    /**
     * Request code checked in onActivityResult. Only result code 1 with a "KEY_EMAIL" extra goes
     * on to send a reminder request.
     */
    public static final int REQUEST_CODE_REMIND = 0;

    private ClearableEditText mEmailCET;
    private ClearableEditText mPasswordCET;
    private Button mLoginBtn,
                    mRemindPasswordBtn;
    private TextView mConferenceName,
                        mConferenceDate;
    /**
     * Both reminder listeners are assigned only in attachEvents, so they are null until
     * onActivityCreated has run.
     */
    private OnDataReceivedListener<String> mRemindDataReceived;
    private OnDataFailureListener mRemindFailed;
    /**
     * Email from the last loginUser call with spaces removed; isEmailValid reads this field rather
     * than the text box.
     */
    private String mEmail;
    /**
     * Made visible just before the login request and hidden again in both onDataReceived and
     * onFailure.
     */
    private RelativeLayout mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_login_user, container,
                                                        false);

        createViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both steps need getActivity() for the preferences and the keyboard helper, so they run
        // here and not in onCreateView.
        setData();
        attachEvents();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_CODE_REMIND){
            if(resultCode == 1){
                String email = data.getExtras().getString("KEY_EMAIL");

                if(email != null){
                    Model remind_model = new Model(getActivity());
                    // The conference id falls back to 0 when "KEY_ID_CONFERENCE" is not stored.
                    remind_model.remindPassword(getActivity().getSharedPreferences(
                                                        getString(R.string.c_conference_pref_name),
                                                        Context.MODE_PRIVATE)
                                                        .getLong("KEY_ID_CONFERENCE", 0),
                                                email,
                                                mRemindDataReceived, mRemindFailed);
                }
            }
        }
    }

    /**
     * Create views
     * @param view view
     */
    private void createViews(ViewGroup view){
        mEmailCET = (ClearableEditText) view.findViewById(R.id.emailAddress);
        mPasswordCET = (ClearableEditText) view.findViewById(R.id.password);
        mRemindPasswordBtn = (Button) view.findViewById(R.id.buttonRemindPassword);
        mLoginBtn = (Button) view.findViewById(R.id.buttonLogin);
        mConferenceName = (TextView) view.findViewById(R.id.conferenceName);
        mConferenceDate = (TextView) view.findViewById(R.id.conferenceDate);
        mProgress = (RelativeLayout) view.findViewById(R.id.progress);
    }

    /**
     * Set data
     */
    private void setData(){
        // Skips filling the header when the inflated layout lacks either text view.
        if(mConferenceName != null && mConferenceDate != null){
            mConferenceName.setText(
                    getActivity().getSharedPreferences(getString(R.string.c_conference_pref_name),
                            Context.MODE_PRIVATE).
                            getString("KEY_CONFERENCE_NAME", ""));
            mConferenceDate.setText(getFormattedDate(
                    getActivity().getSharedPreferences(getString(R.string.c_conference_pref_name),
                                                        Context.MODE_PRIVATE)
                                                .getString("KEY_CONFERENCE_START_DATE", ""),
                    getActivity().getSharedPreferences(getString(R.string.c_conference_pref_name),
                                                        Context.MODE_PRIVATE)
                                                .getString("KEY_CONFERENCE_END_DATE", "")));
        }
    }

    /**
     * Attach events to views
     */
    private void attachEvents(){
        mRemindPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remindPassword();
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUser();
            }
        });

        // Fires on any editor action from the password field, such as Done or Enter. It hides the
        // keyboard and tries to log in, and returning true consumes the action.
        mPasswordCET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                Utils.hideKeyboard(getActivity());
                loginUser();

                return true;
            }
        });

        mRemindDataReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                // The reply arrives asynchronously, so no toast is shown once the fragment has
                // lost its activity.
                if(getActivity() != null){
                    // Case-sensitive substring check: a reply containing "not found" shows the
                    // no-user message, and any other reply is treated as a sent reminder.
                    if(data.contains("not found")){
                        Toast.makeText(getActivity(),
                                        getResources().
                                                getString(R.string.c_lu_no_user_error),
                                        Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(getActivity(),
                                        getResources().
                                                getString(R.string.c_lu_remind_password_ok),
                                        Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        mRemindFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(Error error) {
                if(getActivity() != null){
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Validate user data
     */
    private void loginUser(){
        Model model = new Model(getActivity());
        mEmail = mEmailCET.getText().toString().replaceAll(" ", "");

        // Checks run in order: empty email, then empty password, then email format. The first that
        // fails shows its toast, and no request is sent.
        if(mEmail.isEmpty()){
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.c_lu_email_empty),
                    Toast.LENGTH_SHORT).show();
       }
        else if(mPasswordCET.getText().toString().isEmpty()){
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.c_lu_password_empty),
                    Toast.LENGTH_SHORT).show();
        }
        else if(!isEmailValid()){
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.c_lu_remind_email_invalid),
                    Toast.LENGTH_SHORT).show();
        }
        else{
            mProgress.setVisibility(View.VISIBLE);
            // This fragment is passed as both listeners, so the reply lands in onDataReceived and
            // errors land in onFailure. Model sends the password under the "activation_code"
            // parameter.
            model.loginUser(getActivity().getSharedPreferences(
                                                getResources().getString(R.string.c_conference_pref_name),
                                                Context.MODE_PRIVATE)
                                                .getLong("KEY_ID_CONFERENCE", 0),
                                                mEmail,
                    mPasswordCET.getText().toString(),
                    this, this);
        }
    }

    /**
     * Return true if email is correct
     * @return email is correct
     */
    private boolean isEmailValid(){
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(EMAIL_REGEX);
        Matcher matcher = pattern.matcher(mEmail);

        return matcher.matches();
    }

    @Override
    public void onDataReceived(String data) {
        if(getActivity() != null){
            // The progress overlay is touched only while the fragment is still attached to its
            // activity.
            if(!isDetached()){
                mProgress.setVisibility(View.GONE);
            }

            // Only the exact string "false" counts as rejected credentials, and every other reply
            // is handled as a successful login.
            if(data.equals("false")){
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.c_lu_email_password_error),
                        Toast.LENGTH_SHORT).show();
            }
            else{
                // The flag is saved before the next activity starts, and finish() keeps the login
                // screen from staying on the back stack.
                saveToPrefs();
                startActivity(new Intent(getActivity(), ContentLoaderActivity.class));
                getActivity().finish();
            }
        }
    }

    @Override
    public void onFailure(Error error) {
        if(getActivity() != null){
            if(!isDetached()){
                mProgress.setVisibility(View.GONE);
            }

            Toast.makeText(getActivity(),
                            error.getMessage(),
                            Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Save to common preferences
     */
    private void saveToPrefs(){
        // Stored in the default shared preferences, a separate file from the conference
        // preferences. apply() writes in the background.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("KEY_USER_LOGGED", true).apply();
    }

    /**
     * Remind password
     */
    private void remindPassword(){
        // The child fragment manager ties the dialog to this fragment, and it is shown with an
        // empty tag.
        FragmentManager manager = getChildFragmentManager();
        RemindPasswordFragment fragment = new RemindPasswordFragment();
        fragment.show(manager, "");
    }

    /**
     * Get formatted date of conference
     * @param startDate start date
     * @param endDate end date
     * @return formatted date
     */
    private String getFormattedDate(String startDate, String endDate) {
        // Both inputs are read as yyyy-MM-dd, and the output drops the parts the two dates share.
        // Day 3 and day 5 of the same month and year give "3-5" plus the month and year. Different
        // months in one year give "3 Mon1 - 5 Mon2" plus the year. Different years write both
        // dates in full.
        SimpleDateFormat input_format;
        SimpleDateFormat month_format;
        SimpleDateFormat day_format;
        SimpleDateFormat year_format;
        Date start_date;
        Date end_date;
        String start_day;
        String end_day;
        String start_month_name;
        String end_month_name;
        String start_year;
        String end_year;
        // Stays empty when either date fails to parse, because the result is only assigned after
        // both parses succeed.
        String to_return = "";

        // "LLL" gives the stand-alone short month name in the default locale, so the output
        // language follows the device setting.
        month_format = new SimpleDateFormat("LLL");
        day_format = new SimpleDateFormat("d");
        year_format = new SimpleDateFormat("yyyy");
        input_format = new SimpleDateFormat("yyyy-MM-dd");

        try {
            start_date = input_format.parse(startDate);
            start_month_name = month_format.format(start_date);
            start_day = day_format.format(start_date);
            start_year = year_format.format(start_date);

            end_date = input_format.parse(endDate);
            end_month_name = month_format.format(end_date);
            end_day = day_format.format(end_date);
            end_year = year_format.format(end_date);

            // The years are compared as formatted four-digit strings.
            if(!start_year.equals(end_year)){
                to_return = start_day + " " + start_month_name + " " + start_year + " - "
                        + end_day + " " + end_month_name + " " + end_year;
            }
            else{
                // Equal Date values mean a one-day event, so the single date is shown once.
                if(start_date.equals(end_date)){
                    to_return = start_day + " " + start_month_name + " " + start_year;
                }
                else{
                    // Months are compared by short name. This is enough here because the year is
                    // already known to match.
                    if(start_month_name.equals(end_month_name)){
                        to_return = start_day + "-" + end_day + " " + start_month_name +
                                " " + start_year;
                    }
                    else{
                        to_return = start_day + " " + start_month_name + " - " + end_day
                                + " " + end_month_name + " " + start_year;
                    }
                }
            }

        } catch (ParseException e) {
            // A parse failure is only printed, and the method still returns an empty string.
            e.printStackTrace();
        }

        return to_return;
    }
}
