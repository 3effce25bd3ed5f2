/*
 * Runs the launch against the local test server from AppTestBase: SplashActivity is built and run
 * until it starts its next activity, then each test checks where it went and what the server
 * recorded. The first test then builds home with the splash's own intent and waits for five lists
 * to fill. The last test stops the server and restarts it in finally, so later tests still find it
 * on the default port.
 */
package in.live.radiofm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.time.Duration;

import in.live.radiofm.AppTestBase;
import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.server.ApiServer;
import in.live.radiofm.ui.activities.BottomNavigationActivity;
import in.live.radiofm.ui.activities.SplashActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launch: splash registers the device, takes the server's station and opens home. */
public class StartTest extends AppTestBase {
    @Test
    public void splashRegistersAndOpensHomeWithItsSections() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the intent queued so the next line can take it.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BottomNavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        String aId = PreferenceHelper.getAnonymousId(splash);
        // Registration must have reached the server with this install's anonymous id.
        assertTrue(server.devices().containsValue(aId));
        // A non-empty stream link shows the station the server sent became the app's current
        // model.
        assertFalse(AppApplication.getInstance().getCurrentModel().getStationStreamLink().isEmpty());

        Activity home = Robolectric.buildActivity(BottomNavigationActivity.class, next).setup().get();
        int[] lists = {R.id.id_home_country_list_rv, R.id.home_states_list_rv, R.id.id_home_genre_list_rv,
                R.id.id_home_recommended_list_rv, R.id.id_home_language_list_rv};
        idleUntil(() -> {
            for (int id : lists) {
                RecyclerView list = home.findViewById(id);
                // The condition stays false while any list is missing, has no adapter, or has no
                // items.
                if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) return false;
            }
            return true;
        });
        // The states section shows only when its list has data.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_states_layout_cl).getVisibility());
        assertNotNull(home.findViewById(R.id.bottom_navigation_view));
    }

    @Test
    public void theMessagingTokenReachesTheServerByTheSecondLaunch() {
        // Two launches, each waiting for its hand-off, because the token may reach the server only
        // on the second one.
        for (int launch = 0; launch < 2; launch++) {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        }
        assertTrue(server.devices().containsKey(FirebaseMessaging.getInstance().getToken().getResult()));
    }

    @Test
    public void withTheServerDownTheSplashOpensHomeOnce() throws IOException {
        // With the server down, the splash must still move on without a reply.
        server.stop();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            // Three more seconds of posted work would queue a second start if the splash sent one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(BottomNavigationActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            // A null second start means home was opened once.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // Restarted even if an assertion failed.
            server = ApiServer.start(ApiServer.DEFAULT_PORT);
        }
    }
}
