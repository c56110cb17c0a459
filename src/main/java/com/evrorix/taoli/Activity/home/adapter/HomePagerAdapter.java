/*
 * Supplies the home ViewPager with two SongListFragment pages: position 0 is the full song list
 * and position 1 is the history, each titled from a string resource.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page, so a page's onResume, and
 * with it refresh, runs when its tab becomes current.
 */
package com.evrorix.taoli.Activity.home.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evrorix.taoli.Activity.home.SongListFragment;
import com.evrorix.taoli.R;

/**
 * Two tabs: every song, then the history of shown songs.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public HomePagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Only position 1 is history; any other position gives the full list.
        return SongListFragment.newInstance(position == 1);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 1 ? R.string.tab_history : R.string.tab_qupu);
    }
}
