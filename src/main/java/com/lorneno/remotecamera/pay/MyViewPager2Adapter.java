/*
 * Serves a caller-supplied list of fragments to a ViewPager2, where each page position is the list
 * index and the page count is the list size.
 */
package com.lorneno.remotecamera.pay;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyViewPager2Adapter extends FragmentStateAdapter {
    public List<Fragment> fragments = new ArrayList<>();

    public MyViewPager2Adapter(@NonNull FragmentActivity fragmentActivity,List<Fragment> fragments) {
        super(fragmentActivity);
        // Stores the caller's list by reference, so later changes to it change the pages; it must
        // not be null.
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
