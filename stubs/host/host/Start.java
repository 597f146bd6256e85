// The start command (README): runs the app in Robolectric, its host here, as a phone or as a TV. It starts
// the feed server stand-in, launches the launcher activity as the host does, starts each activity the app
// starts, idles until the app rests, saves a PNG of each screen under target/screens/ and prints its class.
package host;

import android.content.Intent;
import android.net.Uri;

import com.priraro.newton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import feed.FeedServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    @Config(qualifiers = "port")
    public void phone() throws Exception {
        run("phone", Intent.CATEGORY_LAUNCHER);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void tv() throws Exception {
        run("tv", Intent.CATEGORY_LEANBACK_LAUNCHER);
    }

    private void run(String name, String category) throws Exception {
        FeedServer server = FeedServer.start(feedPort());
        try {
            Host host = new Host();
            host.screens = new File("target/screens/" + name);
            host.start(Host.launcherIntent(category));
            host.saveScreens();
        } finally {
            server.stop();
        }
    }

    /** The port of the app's base-URL setting, which the feed server serves. */
    public static int feedPort() {
        return Uri.parse(Host.app().getString(R.string.feed_base_url)).getPort();
    }
}
