/*
 * Checks MainActivity end to end. Launched with a magnet extra, it starts TorrentTaskService,
 * which Robolectric only records, so the test creates and starts the service by hand from the
 * recorded intent. The downloads text must reach "100% finished", and the downloaded file must
 * match the seeded one byte for byte. A second test clicks each home button and checks which
 * activity it starts.
 */
package movie.tvshow.details;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import movie.tvshow.details.services.TorrentTaskService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMagnetLinkIsDownloadedAndShownFinished() throws Exception {
        String name = "Canal Academy S02E05 480p";
        // The magnet link is the href of the download anchor on the torrent page.
        String magnet = Jsoup.connect("https://your-torrent-index.example/torrent/11").get().select("div.download a").attr("href");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("mangnetlink", magnet)).setup().get();

        // Returns, and removes, the oldest service intent the application recorded.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TorrentTaskService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1; startCommand passes the intent on, which starts the download.
        ServiceController<TorrentTaskService> service = Robolectric.buildService(TorrentTaskService.class, started).create().startCommand(0, 1);
        try {
            TextView downloads = activity.findViewById(R.id.text_downloads);
            Wait.until("the download to finish", () -> downloads.getText().toString().equals(name + ": 100% finished"));
            // The seeder's files lie in stubs/.work/seed, stubs being where the test JVM's hosts file is.
            File seeded = new File(new File(System.getProperty("jdk.net.hosts.file")).getParentFile(), ".work/seed/" + name);
            File downloaded = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
            assertArrayEquals(Files.readAllBytes(seeded.toPath()), Files.readAllBytes(downloaded.toPath()));
        } finally {
            // Destroying the service stops its clients and runtime, so no download outlives the
            // test.
            service.destroy();
        }
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btn_movies, R.id.btn_tvshows, R.id.btn_search};
        Class<?>[] screens = {MovieListActivity.class, TvshowListActivity.class, SearchActivity.class};
        // Buttons and screens pair up by index, and getNextStartedActivity removes each intent as
        // it is read, so every click is checked against its own intent.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
