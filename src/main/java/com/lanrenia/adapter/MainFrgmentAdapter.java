/*
 * Supplies a ViewPager with pages from a fixed list of Fragments, where the list index is the page
 * index.
 */
package com.lanrenia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的 Fragment 适配器：按列表顺序每页一个 Fragment
 */
public class MainFrgmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentList;

	public MainFrgmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when the FragmentManager holds no fragment yet for
		// the position, and keeps that fragment afterwards.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList != null ? fragmentList.size() : 0;
	}
}
