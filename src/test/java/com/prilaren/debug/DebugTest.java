/*
 * Robolectric tests of the debug event recorder and the screens that open it. A debuggable start
 * records each app event once until it is activated in the event list, after which every
 * occurrence is recorded. The event list reads saved version records and puts the highest version
 * first. Five taps on a trigger view open the debug dialog, which leads to the same list, where a
 * searched event can be activated. The recorder is a static singleton, so each test first resets
 * it to its unstarted state.
 */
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
import com.prilaren.googleanalysis.debug.ResultCallback;
import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;
import com.prilaren.googleanalysis.debug.bean.EventRecord;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;
import com.prilaren.resources.R;
import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.Start;
import com.prilaren.xefx.TestApp;
import com.prilaren.xefx.analytics.EventTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {

    /** The recorder is a static singleton: each test starts as a new process does, with it not started. */
    @Before
    public void newProcess() {
        // Clearing these fields makes the next call start the recorder again, as a fresh process
        // would.
        ReflectionHelpers.setField(DebugRecorder.getInstance(), "initialized", false);
        ReflectionHelpers.setField(DebugRecorder.getInstance(), "executor", null);
    }

    private static List<EventRecord> events() throws Exception {
        // getEvents answers through a callback, so the result is held in an AtomicReference and
        // awaited.
        AtomicReference<List<EventRecord>> events = new AtomicReference<>();
        DebugRecorder.getInstance().getEvents(events::set);
        assertTrue(TestApp.await(() -> events.get() != null));
        return events.get();
    }

    private static long count(String event) throws Exception {
        // Counts records by exact name; category and action are joined by an underscore, as
        // editor_export_done shows.
        return events().stream().filter(e -> event.equals(e.event)).count();
    }

    /** With debug on (a debuggable build's start), app events are recorded: once, or every time once activated. */
    @Test
    public void appEventsAreRecordedOnceUntilActivatedInTheEventList() throws Exception {
        // true turns debug recording on, as a debuggable build's start does.
        DebugTrigger.init(true, (App) App.context);
        EventTracker.logEvent("editor", "export_done");
        EventTracker.logEvent("editor", "export_done");
        // While the event is not active, its second occurrence is not recorded again.
        assertEquals(1, count("editor_export_done"));

        ListView list = Start.launch(Start.intentFor(EventSelectActivity.class.getName(), null)).findViewById(R.id.lv_events);
        assertTrue(TestApp.await(() -> list.getCount() == 1));
        // Each list row is the version, two spaces, then the event name; this run's events show as
        // old_version.
        assertEquals("old_version  editor_export_done", list.getItemAtPosition(0));
        // Clicking the row activates that event.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        EventTracker.logEvent("editor", "export_done");
        EventTracker.logEvent("editor", "export_done");
        // Once active, both new occurrences are recorded: 1 + 2 = 3.
        assertEquals(3, count("editor_export_done"));
    }

    /** The README's start of the event list, on a build that is not debuggable: it lists the saved records. */
    @Test
    public void theEventListOpensFromTheStart() throws Exception {
        // Saved records are written straight to the file the recorder reads.
        FileUtils.writeStringToFile("[{\"version\":\"1.2.0\",\"eventList\":[{\"version\":\"1.2.0\",\"event\":\"launch\"}]}]",
                new File(App.context.getFilesDir(), "debug_version_record.json").getPath());
        ListView list = Start.launch(Start.intentFor(EventSelectActivity.class.getName(), null)).findViewById(R.id.lv_events);
        assertTrue(TestApp.await(() -> list.getCount() == 1));
        assertEquals("1.2.0  launch", list.getItemAtPosition(0));
    }

    /** 1.10.0 came after 1.9.5: it heads the list and is the version activateLatest turns on. */
    @Test
    public void aTwoDigitMinorVersionIsNewerThanAOneDigitOne() throws Exception {
        // The older version comes first in the file. Compared as strings, "1.10.0" would sort
        // below "1.9.5"; the list must compare parts numerically, where 10 > 9.
        FileUtils.writeStringToFile("[{\"version\":\"1.9.5\",\"eventList\":[{\"version\":\"1.9.5\",\"event\":\"older\"}]},"
                        + "{\"version\":\"1.10.0\",\"eventList\":[{\"version\":\"1.10.0\",\"event\":\"newer\"}]}]",
                new File(App.context.getFilesDir(), "debug_version_record.json").getPath());
        ListView list = Start.launch(Start.intentFor(EventSelectActivity.class.getName(), null)).findViewById(R.id.lv_events);
        assertTrue(TestApp.await(() -> list.getCount() == 2));
        assertEquals("1.10.0  newer", list.getItemAtPosition(0));
        AtomicReference<Boolean> done = new AtomicReference<>();
        ResultCallback<Boolean> callback = done::set;
        // Activates the newest version's events and answers through the callback.
        DebugRecorder.getInstance().activateLatest(callback);
        assertTrue(TestApp.await(() -> callback != null && done.get() != null));
        AtomicReference<List<VersionRecord>> found = new AtomicReference<>();
        DebugRecorder.getInstance().searchEvents("newer", found::set);
        assertTrue(TestApp.await(() -> found.get() != null));
        // The event of 1.10.0 is now active.
        assertTrue(found.get().get(0).eventList.get(0).active);
    }

    @Test
    public void fiveTapsOpenTheEventListWhereASearchedEventIsActivated() throws Exception {
        DebugTrigger.init(true, (App) App.context);
        StringBuilder service = new StringBuilder();
        // A listener that records what would be sent to the analytics service, as category/action;
        // or as action;.
        AnalysisTracker.setListener(new AnalyticsListener() {
            public void logEvent(String action) { service.append(action).append(';'); }
            public void logEventWithCategory(String category, String action) { service.append(category).append('/').append(action).append(';'); }
            public void logEventWithLabel(String category, String action, String label) { }
        });
        AnalysisTracker.logEventWithCategory("home", "click_pro");
        AnalysisTracker.logEvent("launch");
        // Calls reach the listener in order and keep their category.
        assertEquals("home/click_pro;launch;", service.toString());
        // Removing the listener keeps later calls out of the buffer.
        AnalysisTracker.setListener(null);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View title = new View(host);
        // Attaches tap counting to the view.
        DebugTrigger.setTrigger(title);
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        // The fifth tap shows a DebugDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DebugDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_event_select).performClick();
        // The button starts EventSelectActivity from the host; the test builds that activity from
        // the recorded intent.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(EventSelectActivity.class.getName(), next.getComponent().getClassName());

        EventSelectActivity screen = Robolectric.buildActivity(EventSelectActivity.class, next).setup().get();
        ListView list = screen.findViewById(R.id.lv_events);
        // Two events are listed: home_click_pro and launch, both logged above.
        assertTrue(TestApp.await(() -> list.getCount() == 2));
        ((EditText) screen.findViewById(R.id.et_search)).setText("click");
        assertTrue(TestApp.await(() -> list.getCount() == 1));
        assertEquals("old_version  home_click_pro", list.getItemAtPosition(0));
        // Clicking the filtered row activates it, and the search below confirms this.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        AtomicReference<List<VersionRecord>> found = new AtomicReference<>();
        DebugRecorder.getInstance().searchEvents("click", found::set);
        assertTrue(TestApp.await(() -> found.get() != null));
        assertTrue(found.get().get(0).eventList.get(0).active);
    }
}
