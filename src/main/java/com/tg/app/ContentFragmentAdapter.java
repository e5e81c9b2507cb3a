/*
 * Adapts a list of fragments for a FragmentPagerAdapter, where each fragment's tag is its page
 * title. Holder collects fragments in order and then builds the adapter on that same list.
 */
package com.tg.app;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContentFragmentAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments = new ArrayList<>();

    public ContentFragmentAdapter(FragmentManager fm,
                                  List<Fragment> fragments) {
        // With this behavior flag, only the page on screen is resumed and the other attached pages
        // stay started.
        super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Fragment.getTag is null for a fragment added without a tag, so that page has no title.
        return fragments.get(position).getTag();
    }

    public static class Holder {
        public FragmentManager fragmentManager;
        public final List<Fragment> fragments = new ArrayList<>();
        public Holder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Holder add(Fragment fragment) {
            fragments.add(fragment);
            return this;
        }

        public ContentFragmentAdapter set() {
            // The adapter keeps the Holder's own list, so fragments added to the Holder after this
            // call also show up in the adapter.
            return new ContentFragmentAdapter(fragmentManager, fragments);
        }

    }

}
