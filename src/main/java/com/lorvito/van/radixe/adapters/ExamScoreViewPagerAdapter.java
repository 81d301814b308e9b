/*
 * Pages a ViewPager through the fragments given by the caller, each titled by the string at the
 * same index of titleList. The two lists must have the same length and order, because getCount
 * counts only the fragments.
 */
package com.lorvito.van.radixe.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 成绩页：每个学期一页，标题是学期名
 */
public class ExamScoreViewPagerAdapter extends FragmentStatePagerAdapter {
    private final List<String> titleList;
    private final List<Fragment> fragmentList;

    public ExamScoreViewPagerAdapter(FragmentManager fm, List<String> titleList, List<Fragment> fragmentList) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page in view reach the resumed
        // state, while the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titleList = titleList;
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
