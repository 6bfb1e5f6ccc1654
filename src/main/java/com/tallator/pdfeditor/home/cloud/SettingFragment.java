/*
 * Builds the settings screen as a vertical list of five rows and reacts when a row is tapped. Each
 * row is an OutlineEntry whose first constructor argument is the id that onSettingClick switches
 * on, and whose uri field holds the value text shown on the row. Taps on the language and
 * recent-book rows open dialogs. Their listeners save the choice through AppUtils, write the new
 * value into the matching row and refresh only that row. The other rows start an activity or show
 * the rate dialog.
 */
package com.tallator.pdfeditor.home.cloud;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallator.pdfeditor.R;
import com.tallator.pdfeditor.activities.AboutActivity;
import com.tallator.pdfeditor.activities.PolicyActivity;
import com.tallator.pdfeditor.ui.adapter.SettingAdapter;
import com.tallator.pdfeditor.ui.home.listener.OnIndexSelectedListener;
import com.tallator.pdfeditor.model.OutlineEntry;
import com.tallator.pdfeditor.ui.dialog.LanguageDialog;
import com.tallator.pdfeditor.ui.dialog.RateDialog;
import com.tallator.pdfeditor.ui.dialog.RecentBooksDialog;
import com.tallator.pdfeditor.util.AppUtils;

import java.util.ArrayList;

public class SettingFragment extends Fragment implements SettingAdapter.OnSettingClickListener {
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Rows in display order. Index 0 is the language row and index 1 is the recent-book row, and
     * the dialog listeners rely on these indexes when they rewrite a row's value.
     */
    private ArrayList<OutlineEntry> items;
    private SettingAdapter adapter;
    private Context context;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is kept because the dialogs and activity starts triggered later by taps use
        // this field rather than calling getContext again.
        context = getContext();
        rootView = inflater.inflate(R.layout.home_fragment_setting, container, false);
        // Order matters: findViews sets recyclerView and buildItems fills items, and setupRecycler
        // needs both.
        findViews();
        buildItems();
        setupRecycler();
        return rootView;
    }

    private void findViews() {
        recyclerView = rootView.findViewById(R.id.setting_recycle);
    }

    private void buildItems() {
        items = new ArrayList<>();
        // The leading number is the row id checked in onSettingClick, and the last argument is the
        // value text. For example, the second row shows the current recent-book count as a string,
        // such as "10" for a count of 10.
        items.add(new OutlineEntry(0, R.drawable.setting_ic_language, getString(R.string.setting_language),
                AppUtils.getLanguageName()));
        items.add(new OutlineEntry(1, R.drawable.setting_ic_recent_book, getString(R.string.setting_number_recent_book),
                String.valueOf(AppUtils.getRecentBookCount())));
        items.add(new OutlineEntry(2, R.drawable.setting_ic_privacy, getString(R.string.setting_term_privacy), ""));
        items.add(new OutlineEntry(3, R.drawable.setting_ic_rate, getString(R.string.setting_rate_us), ""));
        items.add(new OutlineEntry(4, R.drawable.setting_ic_about, getString(R.string.setting_about), ""));
    }

    private void setupRecycler() {
        adapter = new SettingAdapter(getContext(), items, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private LanguageDialog createLanguageDialog() {
        LanguageDialog dialog = new LanguageDialog(context);
        dialog.setListener(new LanguageDialog.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(String item) {
                // Map the shown language name to its locale key
                switch (item) {
                    case "English":
                        saveLanguage("en");
                        break;

                    case "Ti\u1ebfng Vi\u1ec7t":
                        saveLanguage("vi");
                        break;

                    default:
                        break;
                }
                // The row text is set to the tapped name even when no case matched, and in that
                // case no language is saved.
                items.get(0).uri = item;
                adapter.notifyItemChanged(0);
            }
        });
        return dialog;
    }

    private RecentBooksDialog createCountDialog() {
        RecentBooksDialog dialog = new RecentBooksDialog(context);
        dialog.setListener(new OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                // The picked index is saved as the count itself, so the value shown on the row
                // matches what was stored.
                AppUtils.setRecentBookCount(index);
                items.get(1).uri = String.valueOf(index);
                adapter.notifyItemChanged(1);
                // The hosting activity is also told about the new count, cast to the same listener
                // type. The null check covers a fragment that is no longer attached.
                OnIndexSelectedListener listener = (OnIndexSelectedListener) getActivity();
                if (listener != null) {
                    listener.onIndexSelected(index);
                }
            }
        });
        return dialog;
    }

    private void saveLanguage(String value) {
        // The language is saved only while the fragment has an activity.
        if (getActivity() != null) {
            AppUtils.setLanguage(value);
        }
    }

    @Override
    public void onSettingClick(OutlineEntry item) {
        // These ids match the first arguments given in buildItems: 0 is language, 1 is recent-book
        // count, 2 is terms and privacy, 3 is rate, 4 is about. Any other id does nothing.
        switch (item.page) {
            case 0:
                createLanguageDialog().show();
                break;

            case 1:
                createCountDialog().show();
                break;

            case 2:
                PolicyActivity.start(context);
                break;

            case 3:
                new RateDialog(context, R.style.TransparentDialog).show();
                break;

            case 4:
                AboutActivity.start(context);
                break;

            default:
                break;
        }
    }
}
