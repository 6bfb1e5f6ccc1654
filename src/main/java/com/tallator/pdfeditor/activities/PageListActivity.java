package com.tallator.pdfeditor.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.adapter.PageFragmentAdapter;
import com.tallator.pdfeditor.pagelist.fragment.BookmarkFragment;
import com.tallator.pdfeditor.pagelist.fragment.ThumbnailFragment;

/**
 * Every page and the bookmarked pages of a document; a tap returns its index as "POSITION".
 */
public class PageListActivity extends BaseActivity {
    private static final String EXTRA_PATH = "page_list_path";

    public static void startForResult(Activity activity, String path, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PageListActivity.class).putExtra(EXTRA_PATH, path), requestCode);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_page_list;
    }

    @Override
    protected void bindViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.page_list_toolbar));
        String path = getIntent().getStringExtra(EXTRA_PATH);
        PageFragmentAdapter adapter = new PageFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(ThumbnailFragment.newInstance(path), getString(R.string.page_list_pages));
        adapter.addFragment(BookmarkFragment.newInstance(path), getString(R.string.page_list_bookmarks));
        ViewPager pager = findViewById(R.id.page_list_pager);
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.page_list_tabs)).setupWithViewPager(pager);
    }
}
