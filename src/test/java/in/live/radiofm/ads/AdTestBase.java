package in.live.radiofm.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.lifecycle.ProcessLifecycleOwner;

import in.live.radiofm.AppTestBase;
import in.live.radiofm.ui.activities.SplashActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host of AppTestBase, for tests that follow the ad loads ({@link AdLoads}) of a launch. */
public abstract class AdTestBase extends AppTestBase {

    /**
     * androidx.startup initialises each component once per sandbox, so ProcessLifecycleOwner would
     * go on counting the activities of the sandbox's first test for that test's application, and
     * AppApplication.isForeground, which the splash needs to open home, would keep whatever state
     * it left: start it afresh for this application, as a new process would.
     */
    @Before
    public void startProcessLifecycleAfresh() throws ReflectiveOperationException {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        set(owner, "startedCounter", 0);
        set(owner, "resumedCounter", 0);
        set(owner, "pauseSent", true);
        set(owner, "stopSent", true);
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
        new ProcessLifecycleInitializer().create(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        AdLoads.clear();
    }

    /** The device's SIM country, which AppApplication.getCountryCode reads first. */
    protected static void setSimCountry(String iso) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso(iso);
    }

    /** Runs the looper until the splash starts its next screen, and returns that intent. */
    protected static Intent nextScreen(ActivityController<SplashActivity> splash) {
        Activity activity = splash.get();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
