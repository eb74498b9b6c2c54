package com.prilaren.debug;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prilaren.googleanalysis.AnalysisTracker;
import com.prilaren.googleanalysis.AnalyticsListener;
import com.prilaren.googleanalysis.debug.DebugRecorder;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;
import com.prilaren.resources.R;
import com.prilaren.xefx.App;
import com.prilaren.xefx.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {

    @Test
    public void fiveTapsOpenTheEventListWhereASearchedEventIsActivated() throws Exception {
        DebugTrigger.init(true, (App) App.context);
        StringBuilder service = new StringBuilder();
        AnalysisTracker.setListener(new AnalyticsListener() {
            public void logEvent(String action) { service.append(action).append(';'); }
            public void logEventWithCategory(String category, String action) { service.append(category).append('/').append(action).append(';'); }
            public void logEventWithLabel(String category, String action, String label) { }
        });
        AnalysisTracker.logEventWithCategory("home", "click_pro");
        AnalysisTracker.logEvent("launch");
        assertEquals("home/click_pro;launch;", service.toString());
        AnalysisTracker.setListener(null);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View title = new View(host);
        DebugTrigger.setTrigger(title);
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DebugDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_event_select).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(EventSelectActivity.class.getName(), next.getComponent().getClassName());

        EventSelectActivity screen = Robolectric.buildActivity(EventSelectActivity.class, next).setup().get();
        ListView list = screen.findViewById(R.id.lv_events);
        assertTrue(TestApp.await(() -> list.getCount() == 2));
        ((EditText) screen.findViewById(R.id.et_search)).setText("click");
        assertTrue(TestApp.await(() -> list.getCount() == 1));
        assertEquals("old_version  home_click_pro", list.getItemAtPosition(0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        AtomicReference<List<VersionRecord>> found = new AtomicReference<>();
        DebugRecorder.getInstance().searchEvents("click", found::set);
        assertTrue(TestApp.await(() -> found.get() != null));
        assertTrue(found.get().get(0).eventList.get(0).active);
    }
}
