/*
 * Launcher screen that either forwards a logged-in user to ContentLoaderActivity or shows the
 * login layout with the event code screen in R.id.loginContainer. Fragments then swap screens
 * through the two FragmentManagerListener methods, which target that same container, one without
 * and one with a back stack entry.
 */
package com.telrivik.android.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.telrivik.android.R;
import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;

/**
 * The launcher. It shows the logo and hosts the login screens below it, starting with the event
 * code. A user who has already logged in goes straight on to content loading.
 */
public class LoginActivity extends ActionBarActivity implements FragmentManagerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag lives in the default shared preferences under
        // LoginConferenceFragment.KEY_USER_LOGGED and counts as false until something sets it.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(LoginConferenceFragment.KEY_USER_LOGGED, false)) {
            startActivity(new Intent(this, ContentLoaderActivity.class));
            // Finishing takes this screen out of the task, so Back from content loading leaves the
            // app instead of coming back here. The return skips inflating the layout entirely.
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        // After recreation the fragment manager restores the shown screen itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.loginContainer, new LoginConferenceFragment())
                .commit();
        }
    }

    @Override
    public void replaceWithFragment(Fragment fragment) {
        // No back stack entry is made, so Back after this leaves the activity rather than
        // returning to the replaced screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.loginContainer, fragment).commit();
    }

    @Override
    public void replaceWithFragmentAndAddToBS(Fragment fragment) {
        // Back returns to the screen being replaced.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.loginContainer, fragment)
            .addToBackStack(null)
            .commit();
    }
}
