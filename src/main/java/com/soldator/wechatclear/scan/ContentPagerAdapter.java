/*
 * Supplies one PhotoFragment per MediaFile to a view pager, built from the file's name. It also
 * keeps a position-to-fragment map of the pages it has created and not yet destroyed, so callers
 * can reach a live page through getFragment.
 */
package com.soldator.wechatclear.scan;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.soldator.wechatclear.PhotoFragment;
import com.soldator.wechatclear.model.MediaFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Filled in getItem and emptied in destroyItem, so it holds only fragments this adapter
     * instance created that are still alive.
     */
    private Map<Integer, PhotoFragment> fragments;
    private List<MediaFile> items;

    public ContentPagerAdapter(@NonNull FragmentManager fm, List<MediaFile> items) {
        super(fm);
        fragments = new HashMap<>();
        this.items = items;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages, so
        // changes to items always show.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        PhotoFragment fragment = PhotoFragment.newInstance(items.get(position).getName());
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public PhotoFragment getFragment(int position) {
        // Null when the page at that position has not been created yet or was already destroyed.
        return fragments.get(position);
    }
}
