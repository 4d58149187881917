/*
 * Robolectric tests check what launching MainActivity does with the database file and the
 * version_db preference. A first start must copy the bundled asset byte for byte and record
 * version 1. A stored version of 1 keeps the file, and any other stored version replaces it. When
 * the copy cannot be written, no file may remain and the start page must still load.
 */
package zenrilia.bdsexpress.subject.oralmedicineandradiology;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseInstallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File database = app.getDatabasePath("oralmandradio.db");
    private final File temp = app.getDatabasePath("oralmandradio.db.temp");
    private final SharedPreferences prefs = app.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
    /**
     * Marker bytes that differ from the bundled asset, so a test can tell whether the installed
     * file was kept or overwritten.
     */
    private final byte[] installed = "installed earlier".getBytes();

    private byte[] bundled() throws Exception {
        return Files.readAllBytes(Paths.get("src/main/assets/oralmandradio.db"));
    }

    /**
     * Simulates an earlier install: the parent directory is created because a fresh test app may
     * lack it, and commit stores the version before the activity reads it.
     */
    private void install(int version) throws Exception {
        database.getParentFile().mkdirs();
        Files.write(database.toPath(), installed);
        prefs.edit().putInt("version_db", version).commit();
    }

    private MainActivity launch() {
        // setup runs the activity through create, start and resume, so the assertions see the
        // state left by startup.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstStartInstallsBundledDatabase() throws Exception {
        launch();
        assertArrayEquals(bundled(), Files.readAllBytes(database.toPath()));
        assertFalse(temp.exists());
        assertEquals(1, prefs.getInt("version_db", 0));
    }

    @Test
    public void installedDatabaseOfVersionOneStays() throws Exception {
        install(1);
        launch();
        assertArrayEquals(installed, Files.readAllBytes(database.toPath()));
    }

    @Test
    public void installedDatabaseOfOtherVersionIsReplaced() throws Exception {
        install(2);
        launch();
        assertArrayEquals(bundled(), Files.readAllBytes(database.toPath()));
        assertEquals(1, prefs.getInt("version_db", 0));
    }

    @Test
    public void failedCopyLeavesNoFilesAndStillLoadsStartPage() {
        // A directory at the temp path stops a file being created there, which forces the copy to
        // fail.
        temp.mkdirs();
        MainActivity activity = launch();
        assertFalse(database.exists());
        assertFalse(temp.exists());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The WebView is expected as the first child of the content view.
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
