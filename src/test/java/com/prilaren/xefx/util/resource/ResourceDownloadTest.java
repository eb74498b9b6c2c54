/*
 * Runs downloads against files served from TestApp.cdnRoot. A LUT download is expected to report
 * progress and then success, and to end up in FilterManager's file. A missing file is expected to
 * fail, with a total of -1 and no file left behind. A sky archive that cannot be unpacked is also
 * expected to fail. Each listener callback appends its status and total to copy-on-write lists,
 * which the assertions read once a SUCCESS or FAIL has arrived.
 */
package com.prilaren.xefx.util.resource;

import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.TestApp;
import com.prilaren.xefx.bean.FilterBean;
import com.prilaren.xefx.bean.SkyFilterBean;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadTest {

    /**
     * The lists are copy-on-write because callbacks may come on another thread while the test
     * reads them.
     */
    private final List<DownloadStatus> states = new CopyOnWriteArrayList<>();
    private final List<Long> totals = new CopyOnWriteArrayList<>();

    @After
    public void clearCdn() {
        FileUtils.deleteRecursively(TestApp.cdnRoot);
    }

    /** Downloads a filter's LUT as the filter list does: to the manager's file, through DownloadHelper. */
    private File downloadLut(String lutImage) throws Exception {
        FilterBean filter = new FilterBean();
        filter.lutImage = lutImage;
        // The file FilterManager itself checks. Its parent directories are created because the
        // download writes straight into it.
        File lut = FilterManager.getLutFile(filter);
        lut.getParentFile().mkdirs();
        String url = FilterManager.getLutUrl(filter);
        // The URL is passed both as the tag and as the source. The tag is the key later given to
        // getStatus.
        DownloadHelper.getInstance().download(url, url, lut, (tag, read, total, status) -> {
            states.add(status);
            totals.add(total);
        });
        // The wait result is not asserted; each test checks the last recorded status instead.
        TestApp.await(() -> states.contains(DownloadStatus.SUCCESS) || states.contains(DownloadStatus.FAIL));
        return lut;
    }

    @Test
    public void aResourceIsDownloadedToItsFileWithProgress() throws Exception {
        // The path FilterManager.getLutUrl gives for film_01.png on the test CDN.
        TestApp.serve("intromaker/filter_v4/filters/film_01.png", "lut-bytes");

        File lut = downloadLut("film_01.png");

        assertEquals(DownloadStatus.SUCCESS, states.get(states.size() - 1));
        assertEquals(DownloadStatus.ING, states.get(0));
        assertEquals("lut-bytes", FileUtils.readStringFromFile(lut.getPath()).trim());
        // A fresh bean with only lutImage set still finds the file, so hasLut depends only on the
        // LUT name.
        assertTrue(FilterManager.hasLut(filterNamed("film_01.png")));
    }

    @Test
    public void anAbsentFileFailsAndLeavesNoFile() throws Exception {
        File lut = downloadLut("missing.png");

        assertEquals(DownloadStatus.FAIL, states.get(states.size() - 1));
        // On failure the callback reports a total of -1.
        assertEquals(-1L, (long) totals.get(totals.size() - 1));
        assertFalse(lut.exists());
        assertEquals(DownloadStatus.FAIL, DownloadHelper.getInstance().getStatus(FilterManager.getLutUrl(filterNamed("missing.png"))));
    }

    /** A sky whose downloaded archive does not unpack is reported as failed, not as downloaded. */
    @Test
    public void aSkyWhoseArchiveDoesNotUnpackFails() throws Exception {
        SkyFilterBean sky = new SkyFilterBean();
        sky.name = "broken_sky";
        sky.lutName = "lut.png";
        // Builds a valid zip in memory, with 4096 zero bytes under the sky's own folder. It is
        // then cut to its first 40 bytes, so the download succeeds but unpacking cannot.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("broken_sky/lut.png"));
            out.write(new byte[4096]);
        }
        File served = new File(TestApp.cdnRoot, "intromaker/sky_v5/filters/broken_sky.zip");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), Arrays.copyOf(zip.toByteArray(), 40));

        SkyConfigUtil.downloadFilter(sky, (tag, read, total, status) -> states.add(status));
        TestApp.await(() -> states.contains(DownloadStatus.SUCCESS) || states.contains(DownloadStatus.FAIL));

        // The check is on the final status, so any earlier progress or success report does not
        // count as a pass.
        assertEquals(DownloadStatus.FAIL, states.get(states.size() - 1));
    }

    private static FilterBean filterNamed(String lutImage) {
        FilterBean filter = new FilterBean();
        filter.lutImage = lutImage;
        return filter;
    }
}
