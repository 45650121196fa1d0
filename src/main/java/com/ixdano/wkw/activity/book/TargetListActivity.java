/*
 * Shows the target list by adding TargetListFragment to R.id.fragment in the shared targets
 * layout, under a fixed action bar title.
 */
package com.ixdano.wkw.activity.book;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.ixdano.wkw.R;

public class TargetListActivity extends BaseAppCompatActivity implements TargetDetailFragments.OnFragmentInteractionListener {
    private FragmentTransaction transaction;
    private FragmentManager manager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_targets );

        ActionBar ab = getMyActivity().getSupportActionBar();
        if (ab != null)
            ab.setTitle("我的目标");

        manager = getSupportFragmentManager();
        // Added only when there is no saved state, because a recreated activity gets the fragment
        // back from its manager.
        if (savedInstanceState == null) {
            transaction = manager.beginTransaction();
            TargetListFragment fragments = TargetListFragment.newInstance("","");
            transaction.add(R.id.fragment, fragments);
            transaction.commit();
        }

    }

    /**
     * Implements the detail fragment's listener interface with an empty body.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
