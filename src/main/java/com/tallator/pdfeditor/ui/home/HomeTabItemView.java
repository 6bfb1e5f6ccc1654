/*
 * Builds one bottom tab cell by inflating home_tab_item and filling its icon and title for the
 * given TabType, taking the selector drawable and the home_tab_title string at the same index.
 */
package com.tallator.pdfeditor.ui.home;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallator.pdfeditor.R;

public class HomeTabItemView extends FrameLayout {

    public enum TabType {
        HOME, TOOL, MORE_FILE, SETTING
    }

    private AppCompatImageView icon;
    private TextView title;

    private int[] icons;
    private String[] titles;

    public HomeTabItemView(Context context, TabType type) {
        super(context);
        init(context, type);
    }

    private void setContent(int icon, String title) {
        this.icon.setImageResource(icon);
        this.title.setText(title);
    }

    private void init(Context context, TabType type) {
        inflate(context, R.layout.home_tab_item, this);
        icon = this.findViewById(R.id.tab_icon);
        title = this.findViewById(R.id.tab_title);
        // Icons and titles are matched by position (HOME 0, TOOL 1, MORE_FILE 2, SETTING 3), so
        // the string array needs at least four entries in that order, or the later tabs throw
        // ArrayIndexOutOfBoundsException.
        icons = new int[]{R.drawable.home_ic_home_selector, R.drawable.home_ic_tool_selector, R.drawable.home_ic_more_selector, R.drawable.home_ic_setting_selector};
        titles = getResources().getStringArray(R.array.home_tab_title);

        int iconRes;
        String titleText;

        switch (type) {
            case HOME:
                iconRes = icons[0];
                titleText = titles[0];
                break;
            case TOOL:
                iconRes = icons[1];
                titleText = titles[1];
                break;
            case MORE_FILE:
                iconRes = icons[2];
                titleText = titles[2];
                break;
            case SETTING:
                iconRes = icons[3];
                titleText = titles[3];
                break;
            default:
                // This branch is never reached for the four constants; returning here would leave
                // the inflated icon and title unset.
                return;
        }
        setContent(iconRes, titleText);
    }
}
