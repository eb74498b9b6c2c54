/*
 * Collects the sync-sample times of a video by probing a MediaExtractor every half second. The
 * resulting list is cached by path plus duration, so repeated requests skip the probing and get
 * the same list instance.
 */
package com.prilaren.pluggingartifacts.manager;

import android.media.MediaExtractor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取关键帧优化性能
 */
public class SampleTimeCache {
    private static SampleTimeCache instance = new SampleTimeCache();

    public static SampleTimeCache getInstance() {
        return instance;
    }

    private SampleTimeCache() {

    }

    private Map<String, List<Long>> sampleTimesCache = new HashMap<>();

    public List<Long> getSampleTimes(String videoPath, long durationUs, MediaExtractor extractor) {
        // Example: path /a.mp4 with duration 1200000 gives the key /a.mp41200000.
        String key = videoPath + durationUs;
        List<Long> sampleTimes = sampleTimesCache.get(key);
        if (sampleTimes == null) {
            sampleTimes = new ArrayList<>();
            long timeUs = 0;
            while (true) {
                // durationUs must be positive; with zero or less nothing is added, and the
                // get(size - 1) below throws.
                if (timeUs < durationUs) {
                    extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_NEXT_SYNC);
                    long sampleTime = extractor.getSampleTime();
                    if (!sampleTimes.contains(sampleTime)) {
                        sampleTimes.add(sampleTime);
                    }
                } else {
                    break;
                }
                timeUs += 500_000;
            }
            // MediaExtractor reports -1 once a seek passes the last sync sample, and that entry
            // becomes durationUs. Trace with duration 1200000 and sync samples at 0 and 1000000:
            // the probes give 0, 1000000 and 1000000 (skipped), and the list ends as 0, 1000000,
            // 1200000.
            if (sampleTimes.get(sampleTimes.size() - 1) < 0) {
                sampleTimes.set(sampleTimes.size() - 1, durationUs);
            } else {
                sampleTimes.add(durationUs);
            }
            // This seek also leaves the extractor at the first sync sample.
            extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long sampleTime = extractor.getSampleTime();
            if (!sampleTimes.contains(sampleTime)) {
                sampleTimes.add(0, sampleTime);
            }
            sampleTimesCache.put(key, sampleTimes);
        }
        return sampleTimes;
    }
}
