/*
 * Hosts TargetDetailFragments for one target. onCreate reads the name, target id and user id from
 * the launching intent, puts the name in the action bar and adds the fragment to R.id.fragment.
 * The fragment reads the same tid and uid extras itself in onAttach. UserTargetInfo and
 * BookProgress are plain holders for a target's totals and per-book counts, and mUserTarget starts
 * as an empty instance.
 */
package com.ixdano.wkw.activity.book;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.ixdano.wkw.R;
import com.ixdano.wkw.model.Book;

import java.util.ArrayList;

public class TargetDetailsActivity extends BaseAppCompatActivity implements TargetDetailFragments.OnFragmentInteractionListener{
    private FragmentTransaction transaction;
    private FragmentManager manager;
    /**
     * Set in onCreate. getmTargetID unboxes it to int, so calling it before onCreate throws
     * NullPointerException.
     */
    private Integer mTargetID;
    private Long mUserID;

    public Long getmUserID() {
        return mUserID;
    }

    public int getmTargetID() {
        return mTargetID;
    }

    public UserTargetInfo mUserTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_targets );

        mUserTarget = new UserTargetInfo();

        String name =  getIntent().getStringExtra("name");
        // Same conversion as in the fragment: long extras that default to 0, with the target id
        // narrowed to int.
        mTargetID = (int)getIntent().getLongExtra("tid", 0);
        mUserID = getIntent().getLongExtra("uid", 0);

        ActionBar ab = getMyActivity().getSupportActionBar();
        if (ab != null)
            ab.setTitle(name);

        manager = getSupportFragmentManager();
        // Adds the fragment only on first creation. After a recreation the fragment manager
        // restores the fragment itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            transaction = manager.beginTransaction();
            TargetDetailFragments fragments = TargetDetailFragments.newInstance("","");

            transaction.add(R.id.fragment, fragments);
            transaction.commit();
        }
    }

    /**
     * Required by the cast in the fragment's onAttach; no interaction is handled.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    public static class UserTargetInfo{
        public int tid;
        public int days;
        public int bsum;
        public int msum;
        public float prog;
        public ArrayList<BookProgress> books;

        /**
         * Empty constructor used by onCreate, leaving every field at its default and books null.
         */
        public UserTargetInfo(){}
        public UserTargetInfo(int tid, int days, int bsum, int msum, float prog, ArrayList<BookProgress> books){
            this.tid = tid;
            this.days = days;
            this.bsum = bsum;
            this.msum = msum;
            this.prog = prog;
            this.books = books;
        }
    }

    public static class BookProgress{
        public int mcnt;
        public int mnum;
        public Book book;

        public BookProgress(int mcnt, int mnum, Book book){
            this.mcnt = mcnt;
            this.mnum = mnum;
            this.book = book;
        }
    }
}
