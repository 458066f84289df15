/*
 * Backs a view pager with a list of tab fragments that can change at run time, keeping each
 * fragment's title in a second list at the same index. addFragment, removeFragment and
 * removeAllFragment edit both lists and then call notifyDataSetChanged. The pager then rebuilds
 * every page, because getItemPosition reports each old object as gone. Each getCount call also
 * shows or hides MainActivity's tab strip and empty label, depending on whether any tab is left.
 */
package com.bridelio.avr;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

class EssenceFragment extends FragmentStatePagerAdapter  {
    /**
     * Index-aligned with mFragmentTitleList: the title at index i belongs to the fragment at index
     * i, and getPageTitle relies on this.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>(3);
    private final List<String> mFragmentTitleList = new ArrayList<>(3);
    private SharedPreferences mSettings;
    private Context mContext;
    EssenceFragment(FragmentManager fm, Context context) {
        super(fm);
        mContext=context;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // Changes view visibility as a side effect of being asked for the count. With zero tabs,
        // the tab strip is hidden and the label is shown; with one or more, the reverse.
        if(MainActivity.tabLayout!=null) {
            if (mFragmentList.size() == 0) {
                MainActivity.tabLayout.setVisibility(View.GONE);
                MainActivity.mLabel.setVisibility(View.VISIBLE);
            }
            else{
                MainActivity.tabLayout.setVisibility(View.VISIBLE);
                MainActivity.mLabel.setVisibility(View.GONE);
            }
        }
        return mFragmentList.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged,
        // so removed or reordered fragments do not linger.
        return POSITION_NONE;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
        }
    }

    void addFragment(Fragment mFragment, String mTitle) {
        // A fragment already in the list, by equals, is ignored together with its title, so the
        // lists never get a duplicate entry.
        boolean fragIsCreate = mFragmentList.contains(mFragment);
        if (!fragIsCreate) {
            mFragmentList.add(mFragment);
            mFragmentTitleList.add(mTitle);
            notifyDataSetChanged();
        }
    }

    void removeFragment(Fragment mRemFragment,String mTitle) {
            // Each list drops its first equal entry on its own, so the pair stays aligned only
            // while this title and this fragment share an index.
            mFragmentTitleList.remove(mTitle);
            mFragmentList.remove(mRemFragment);
            notifyDataSetChanged();
    }
    void removeAllFragment(){
        mFragmentTitleList.clear();
        mFragmentList.clear();
        notifyDataSetChanged();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
