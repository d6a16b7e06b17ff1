/*
 * Syncs the engine's pictures from a SyncServer process that serves a temporary folder, which the
 * app reaches through the JVM's HTTP proxy properties. Picture 1 is the same on the device and the
 * server, and picture 2 is only on the server. After the engine starts, the test drives frames
 * until picture 2 is in the engine's list, then checks that both of its files arrived byte for
 * byte. The finally block stops the server and clears the proxy, so later tests in the same JVM
 * are not routed to it.
 */
package ru.sytalin.pglivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.sytalin.pglivewallpaper.TestFiles.png;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.sytalin.cccp2061.PictureLWImpl;
import ru.sytalin.cccp2061.common.PicturesCommonFunctional;

/** The engine syncs its pictures with the stand-in server of stubs/, started as the README says. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    @Test
    public void engineFetchesTheServersNewPictureIntoItsFolderAndRotation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File files = app.getFilesDir();
        for (String name : new String[] {"1_land.png", "1_port.png"}) {
            // The same bytes go to both sides, so picture 1 is not new and only picture 2 is to be
            // fetched.
            Files.copy(png(new File(files, name), 20, 20).toPath(), new File(serverFolder.getRoot(), name).toPath());
        }
        File newLand = png(serverFolder.newFile("2_land.png"), 30, 10);
        File newPort = png(serverFolder.newFile("2_port.png"), 10, 30);

        String java = System.getProperty("java.home") + "/bin/java";
        // The server is run from its source file, by a path relative to the working directory,
        // with the folder it serves as its argument; errors are merged into its output.
        Process server = new ProcessBuilder(java, "stubs/SyncServer.java", serverFolder.getRoot().getPath())
                .redirectErrorStream(true).start();
        try {
            // The first line the server prints ends in its port, so the port is the text after the
            // last space.
            String started = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", started.substring(started.lastIndexOf(' ') + 1));

            LWService.PictureLWEngine engine = WallpaperEngineTest.startEngine(300, 600);
            // scTime, which config.txt's updatetime also sets, is cut to 100 after the engine
            // starts.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("scTime", 100L).apply();

            PictureLWImpl fetched = null;
            // The loop gives the sync up to 20 seconds and stops as soon as picture 2 shows up in
            // the engine's list.
            for (long deadline = System.currentTimeMillis() + 20000;
                    fetched == null && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(50);
                // Idling the main looper runs the work posted to it, and onOffsetsChanged drives
                // one frame of the engine.
                shadowOf(Looper.getMainLooper()).idle();
                engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
                fetched = PicturesCommonFunctional.getPictureObject("2", engine.pictureLWList);
            }
            assertNotNull(fetched);
            assertArrayEquals(Files.readAllBytes(newLand.toPath()), Files.readAllBytes(new File(files, "2_land.png").toPath()));
            assertArrayEquals(Files.readAllBytes(newPort.toPath()), Files.readAllBytes(new File(files, "2_port.png").toPath()));
        } finally {
            server.destroy();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
