/*
 * Backs a paged view with a list of fragments and their tab titles, filled through addFragment.
 * The page count and titles are read straight from these lists.
 */
package com.tallator.pdfeditor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PageFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments = new ArrayList<>();
	private List<String> titles = new ArrayList<>();

	public PageFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}


	/**
	 * Appends to both lists together, so the fragment and the title at each index belong to the
	 * same page.
	 */
	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}


}
