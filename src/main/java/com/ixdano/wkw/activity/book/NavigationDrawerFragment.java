/*
 * Keeps one piece of state, the chosen row, which it saves across recreation and applies in three
 * places. onCreate reports it to the host, onCreateView checks it in the list, and selectItem
 * updates it on every tap. The host must call setUp after the fragment exists to bind the
 * DrawerLayout and the action bar toggle; until then closing the drawer and the home button are
 * skipped. The toggle then both answers the home button and rebuilds the menu whenever the drawer
 * opens or closes.
 */
package com.ixdano.wkw.activity.book;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixdano.wkw.R;

/**
 * The drawer of BookMainActivity: a list of its sections. Choosing a row closes the drawer and
 * hands the row's section code to the activity's onNavigationDrawerItemSelected. The chosen row
 * is also selected once when the fragment is created, which puts the first section on screen.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Bundle key for the chosen row, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * The rows of the list and, at the same index, the code BookMainActivity's
     * onNavigationDrawerItemSelected handles for each. Code 2 has no section there, so it has no
     * row; codes 100 to 102 are only reached from the screens themselves.
     */
    private static final String[] SECTION_TITLES = {"动态", "情报", "工具包", "资料包", "我的"};
    private static final int[] SECTION_CODES = {0, 1, 3, 4, 5};

    /**
     * Set from the host in onAttach and cleared in onDetach; while it is null, choices are not
     * reported.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * An index into the two arrays above, not a section code; 0 is the first row, 动态.
     */
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved row is chosen again, so the host rebuilds the same section
        // rather than starting on the first.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // Runs after onAttach, so the host is told at once; the list view is not built yet, so
        // here the row is stored and reported but not checked.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without it, onOptionsItemSelected below never sees the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1, SECTION_TITLES));
        // The list is built after onCreate has already chosen a row, so the check mark for that
        // row is applied here instead.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        // False until setUp has bound the layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Binds the drawer to the action bar's home button.
     *
     * @param fragmentId   the id of this fragment in the activity's layout
     * @param drawerLayout the DrawerLayout that holds it
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The drawer is opened, closed and queried through this container view, not through the
        // list itself.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // A drawer animation can end after the fragment has left the activity, when
                // getActivity would return null.
                if (!isAdded()) {
                    return;
                }
                // Rebuilds the menu, where BookMainActivity puts the chosen section's title.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // The indicator can only take the drawer's state once the layout has been restored.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // From here on the toggle hears every opening and closing of the drawer.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void selectItem(int position) {
        // Each step below checks its target, because selectItem runs from onCreate, before the
        // list, the drawer or the host may be there, as well as from later taps.
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            // Row to code through the parallel array: for example, tapping row 2, 工具包, passes code
            // 3 to the host.
            mCallbacks.onNavigationDrawerItemSelected(SECTION_CODES[position]);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement the interface fails with a ClassCastException on the cast
        // below, as soon as the fragment is attached.
        super.onAttach(activity);
        // The host must implement the callbacks; BookMainActivity does.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            // Lets the toggle redraw its indicator for the new configuration.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens and closes the drawer.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Implemented by the activity that hosts the drawer.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when a section is chosen, with its section code.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
