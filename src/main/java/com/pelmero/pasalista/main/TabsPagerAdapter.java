package com.pelmero.pasalista.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The two tabs of the main screen: 0 attendance, 1 evaluations. Each page is a
 * ListsPageFragment showing the active or the archived lists.
 */
public class TabsPagerAdapter extends FragmentStateAdapter {
    boolean archived;
    int totalAccess;

    public TabsPagerAdapter(FragmentActivity fa, boolean archived, int totalAccess) {
        super(fa);
        this.archived = archived;
        this.totalAccess = totalAccess;
    }

    @Override
    public int getItemCount() {
        // Fixed at two tabs.
        return 2;
    }

    @Override
    public Fragment createFragment(int position) {
        // Every page gets the same archived flag and access level; only the tab position differs.
        return ListsPageFragment.newInstance(position, archived, totalAccess);
    }
}
