/*
 * A debug screen for the recorder's per-version events. onCreate wires the list and search box,
 * initializes DebugRecorder and asks for the sorted records. Each result, from sorting or from a
 * search, goes through show, which flattens the records into rows and swaps them in on the UI
 * thread. A tap flips the tapped event's active flag, adds it to or removes it from the recorder,
 * then flushes.
 */
package com.prilaren.googleanalysis.debug.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.prilaren.googleanalysis.debug.DebugRecorder;
import com.prilaren.googleanalysis.debug.bean.VersionEvent;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;
import com.prilaren.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the recorded events by version, newest version first; the search box narrows them, and a
 * tap activates an event (recorded on every sighting) or deactivates it.
 */
public class EventSelectActivity extends Activity {

    /**
     * Kept in the same order as the adapter's rows, so a click position indexes the event that row
     * shows.
     */
    private final List<VersionEvent> events = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_select);
        listView = findViewById(R.id.lv_events);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        // position indexes events directly, which holds because show fills events and the adapter
        // from the same list.
        listView.setOnItemClickListener((parent, view, position, id) -> toggle(events.get(position)));
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Every text change starts a new search, and its result replaces the whole list.
                DebugRecorder.getInstance().searchEvents(s.toString(), EventSelectActivity.this::show);
            }
        });
        // The recorder's tasks need its init, which only a debuggable build's start runs.
        DebugRecorder.getInstance().init();
        // The first listing comes from sortVersions, and show handles it like a search result.
        DebugRecorder.getInstance().sortVersions(this::show);
    }

    private void toggle(VersionEvent e) {
        // The flag is flipped before the recorder call, so the event passed in already carries its
        // new state; a flush follows every toggle.
        e.active = !e.active;
        if (e.active) {
            DebugRecorder.getInstance().addVersionEvent(e);
        } else {
            DebugRecorder.getInstance().removeVersionEvent(e);
        }
        DebugRecorder.getInstance().flush();
    }

    /** Called on the recorder's thread. */
    private void show(List<VersionRecord> records) {
        // Records with no event list are skipped, and a null result shows an empty list.
        List<VersionEvent> list = new ArrayList<>();
        if (records != null) {
            for (VersionRecord r : records) {
                if (r.eventList != null) {
                    list.addAll(r.eventList);
                }
            }
        }
        // The flattened list is built off the UI thread; only the swap into events and the adapter
        // runs on the UI thread.
        runOnUiThread(() -> {
            events.clear();
            events.addAll(list);
            adapter.clear();
            for (VersionEvent e : list) {
                adapter.add(e.version + "  " + e.event);
            }
            // Check marks are set after all rows exist, from each event's active flag, e.g. row 2
            // is checked when list.get(2).active is true.
            for (int i = 0; i < list.size(); i++) {
                listView.setItemChecked(i, list.get(i).active);
            }
        });
    }
}
