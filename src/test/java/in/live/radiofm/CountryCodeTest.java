/*
 * Drives the country-code screen through to the splash screen. A blank entry is refused with a
 * toast and starts nothing. A lower-case entry is stored upper-cased and starts the splash again,
 * which, run against the local API server, ends with a current station from the saved country.
 */
package in.live.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.ui.activities.CountryCodeActivity;
import in.live.radiofm.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** CountryCodeActivity saves a typed code; getCountryCode answers it and the restarted splash sends it. */
public class CountryCodeTest extends AppTestBase {

    @Test
    public void savedCodeIsTheCountryCodeAndTheRestartedSplashSendsIt() {
        CountryCodeActivity screen = Robolectric.buildActivity(CountryCodeActivity.class).setup().get();
        EditText code = screen.findViewById(R.id.country_code_et);
        // Whitespace counts as empty, so this click must show the refusal toast and start no
        // activity.
        code.setText("  ");
        screen.findViewById(R.id.save_country_code_btn).performClick();
        assertEquals("22 country code tan bhar lai...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The code is typed in lower case but is checked as "GB", so saving upper-cases it.
        code.setText("gb");
        screen.findViewById(R.id.save_country_code_btn).performClick();
        assertEquals("GB", AppApplication.getCountryCode());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        // The device registration carries cc; the server answers with a station of that country as splash_data
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // The splash starts its next activity only after the server answers, so once that start is
        // seen the current model is set.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals("United Kingdom", AppApplication.getInstance().getCurrentModel().getStationCountryName());
    }
}
