/*
 * Checks the shared MediaPathStore: after files are created and the folders loaded, list 1 and its
 * file URI put the newest name first. A single added file goes to the front, and adding null
 * rescans only that list's folder.
 */
package app.camera;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaPathStoreTest {

    @Test
    public void listsStayNewestFirstAndANullAddRescansItsOwnFolder() throws Exception {
        MediaPathStore store = MediaPathStore.getInstance();
        File thermal = new File(store.getThermalFolder());
        thermal.mkdirs();
        new File(thermal, "20240101_000000.jpg").createNewFile();
        new File(thermal, "20240102_000000.jpg").createNewFile();
        store.loadThermalPaths();
        store.loadTelescopePaths();
        assertEquals("file:///" + thermal + "/20240102_000000.jpg", store.getLatestThermalPath(1));

        File newest = new File(thermal, "20240103_000000.jpg");
        newest.createNewFile();
        store.addThermalFile(newest);
        assertEquals(newest.getPath(), store.getPathAt(0, 1));
        assertEquals("file:///" + newest, store.getLatestThermalPath(1));

        // Dropping the front entry and adding null brings the count back to three, because the
        // rescan reads the three files still on disk.
        store.removePath(0, 1);
        store.addThermalPath(null);
        assertEquals(3, store.getPathCount(1));
        store.removePath(0, 1);
        store.addThermalFile(null);
        assertEquals(3, store.getPathCount(1));
        File binocular = new File(store.getBinocularFolder());
        binocular.mkdirs();
        new File(binocular, "20240104_000000.jpg").createNewFile();
        // Scanning the binocular folder fills list 0 with its one file and leaves list 2 empty.
        store.addBinocularPath(null);
        assertEquals(1, store.getPathCount(0));
        assertEquals(0, store.getPathCount(2));
    }
}
