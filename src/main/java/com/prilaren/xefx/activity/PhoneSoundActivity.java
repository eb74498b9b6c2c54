/*
 * Reads the device's external audio from MediaStore once into sounds, then hands
 * PhoneSoundListAdapter a filtered copy each time the search text changes. A pick arrives through
 * onPhoneSoundSelect, which wraps the item in a LibMusic and returns it as this activity's result;
 * pausing stops the adapter's preview player.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prilaren.xefx.adapter.PhoneSoundListAdapter;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.bean.PhoneMedia;
import com.prilaren.xefx.databinding.ActivityPhoneSoundBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own tracks, searchable by title. The chosen one goes back to MusicActivity as a
 * LibMusic from the phone, its uri as the file name.
 */
public class PhoneSoundActivity extends AppCompatActivity implements PhoneSoundListAdapter.OnSoundSelectListener {
    private ActivityPhoneSoundBinding binding;
    private PhoneSoundListAdapter adapter;
    private final List<PhoneMedia> sounds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPhoneSoundBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.backBtn.setOnClickListener(v -> finish());
        binding.ivSearchClear.setOnClickListener(v -> binding.etSearch.setText(""));
        adapter = new PhoneSoundListAdapter(this);
        binding.rvMusics.setLayoutManager(new LinearLayoutManager(this));
        binding.rvMusics.setAdapter(adapter);
        // Loading happens before the search listener and the first filter call, so filtering
        // always works on the full list.
        loadSounds();
        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // With an empty string every non-null title matches, so the full list shows on open and
        // the clear button and empty panel get their first state.
        filter("");
    }

    private void loadSounds() {
        // The cursor is read by index, so this order fixes the reads below: 0 is the id, 1 the
        // title, 2 the duration.
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
        // Rows come sorted by title, and try-with-resources closes the cursor. A null cursor ends
        // the loop with nothing loaded.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                PhoneMedia media = new PhoneMedia();
                // The uri is the collection uri, a slash and the row id; for example, row id 42
                // gives the collection uri followed by /42.
                media.uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getLong(0);
                media.title = cursor.getString(1);
                media.duration = cursor.getLong(2);
                sounds.add(media);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Shows the tracks whose title holds the text, ignoring case. */
    void filter(String text) {
        List<PhoneMedia> shown = new ArrayList<>();
        for (PhoneMedia media : sounds) {
            // A null title never matches, even for empty text.
            if (media.title != null && media.title.toLowerCase().contains(text.toLowerCase())) shown.add(media);
        }
        adapter.setItems(shown);
        binding.ivSearchClear.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        binding.rlEmptyPanel.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPhoneSoundSelect(PhoneMedia media) {
        LibMusic music = new LibMusic();
        music.filename = media.uri;
        music.showName = media.title;
        // MediaStore gives milliseconds, while LibMusic holds seconds as a float. For example,
        // 125700 ms becomes 125.7.
        music.duration = media.duration / 1000f;
        // Marked free, a phone track passes any lock test on LibMusic.free.
        music.free = true;
        music.fromPhone = true;
        setResult(RESULT_OK, new Intent().putExtra(MusicActivity.EXTRA_MUSIC, music));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This stops a preview still playing when the screen loses focus.
        adapter.stopPlayer();
    }
}
