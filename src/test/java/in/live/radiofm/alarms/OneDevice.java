package in.live.radiofm.alarms;

import android.os.SystemClock;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up for the alarm tests. Android has one alarm service per device, while Robolectric
 * gives every context its own AlarmManager: {@link #share} hands every context the application's,
 * as on a device; {@link #unshare} puts Robolectric's own back after the test.
 */
final class OneDevice {
    private static final Map<String, Object> originalFetchers = new HashMap<>();

    private OneDevice() {
    }

    static <T> T share(Class<T> serviceClass) {
        T service = RuntimeEnvironment.getApplication().getSystemService(serviceClass);
        String name = RuntimeEnvironment.getApplication().getSystemServiceName(serviceClass);
        Class<?> fetcher = ReflectionHelpers.loadClass(OneDevice.class.getClassLoader(),
                "android.app.SystemServiceRegistry$ServiceFetcher");
        originalFetchers.putIfAbsent(name, fetchers().get(name));
        fetchers().put(name, Proxy.newProxyInstance(fetcher.getClassLoader(), new Class<?>[]{fetcher},
                (proxy, method, args) -> method.getName().equals("getService") ? service : false));
        return service;
    }

    static void unshare() {
        fetchers().putAll(originalFetchers);
        originalFetchers.clear();
    }

    /** The framework (DateUtils.isToday) reads Robolectric's clock, the app the real one: one time for both. */
    static void realTime() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    private static Map<String, Object> fetchers() {
        return ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(OneDevice.class.getClassLoader(),
                "android.app.SystemServiceRegistry"), "SYSTEM_SERVICE_FETCHERS");
    }
}
