package com.telrivik.android.app.community;

import android.os.Bundle;

import com.telrivik.android.R;
import com.telrivik.android.app.DetailsActivity;

/**
 * Container activity for the community details fragment.
 * It also lets the fragment change the action bar background alpha.
 *
 */
public class CommunityDetailsActivity extends DetailsActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_details);

        // The background starts fully transparent so the action bar lies over the user photo. The
        // fragment raises it to 255 when the name bar is pinned or when there is no photo.
        setUpActionBar(0);
        // The fragment is only added on first creation. On recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            CommunityDetailsFragment fragment = CommunityDetailsFragment.newInstance(getIntent()
                    .getStringExtra(CommunityDetailsFragment.KEY_USER_ID));

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.communityDetailsFragmentContainer, fragment)
                    .commit();
        }
    }
}
