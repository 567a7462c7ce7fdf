/*
 * Covers map tiles in two steps. The first test looks up a venue's tile archive URL through
 * MapRegion and downloads it with MapTileDownloader the way the map screen does. It then checks
 * the unpacked tile file and the preference that records the unpack folder. The second test feeds
 * FileUtil.unzip an archive built in memory, to check unpacking on its own without a network. The
 * backend on port 8089 serves the archive for the first test and is shared by the class.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A venue's map, once ready, downloads its region's tile archive and unpacks it where the tile overlay reads it. */
@RunWith(AppTestRunner.class)
public class MapTileDownloadTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/MapTileDownloadTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void theVenuesMapTilesAreDownloadedAndUnpacked() throws Exception {
        Attendees.open("/schedule");
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the fixture venue to its local serial, which MapRegion uses to find the tiles
        // URL of the venue's region.
        long hall = Long.parseLong(Database.getSqliteDb().rawString("SELECT serial FROM venue WHERE original_serial = 'v-1'"));
        String url = MapRegion.getTilesUrlFromVenue(hall);
        assertTrue("the venue's region has no tiles url", url != null && !url.isEmpty());

        // as DetailMapController.onMapReady asks for them
        String[] path = new String[1];
        Boolean[] done = new Boolean[1];
        // The callback reports success, the folder the tiles went into and a third flag that is
        // not checked here. The arrays carry these values out of the lambda for waitFor and the
        // assertions.
        MapTileDownloader.download(context, url, (success, filePath, renewed) -> {
            path[0] = filePath;
            done[0] = success;
        });
        assertTrue(Attendees.waitFor(() -> done[0] != null));
        assertNotNull("no tiles were unpacked", path[0]);
        // the Main Hall's tile at the region's lowest zoom (14), in the overlay's z/x/y (TMS) layout
        assertTrue(new File(path[0], "14/8190/10935.png").isFile());
        // Besides the callback, the unpack folder is stored in the default preferences under a key
        // derived from the archive URL, and the two must match.
        assertEquals(path[0], com.selbero.azimov.model.Prefs.getDefault().getString2(MapTileDownloader.getDownloadedKey(url), null));
    }

    @Test
    public void anArchiveWithoutFolderEntriesIsUnpacked() throws Exception {
        // The archive holds a single file entry and no directory entries. The file can only appear
        // if unzip creates the parent folders hall/14/8190 itself.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("hall/14/8190/10935.png"));
            zip.write(new byte[] {1, 2, 3});
            zip.closeEntry();
        }
        // A fresh temporary directory keeps this check independent of any folder the download test
        // filled.
        File target = java.nio.file.Files.createTempDirectory("tiles").toFile();
        FileUtil.unzip(new ByteArrayInputStream(bytes.toByteArray()), target, 1, null);
        assertTrue(new File(target, "hall/14/8190/10935.png").isFile());
    }
}
