package com.tallator.pdfeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.tallator.pdfeditor.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsWithFourTitledTabs() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.home_tabs);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Home", "Tools", "More files", "Settings"};
        for (int i = 0; i < titles.length; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }
}
