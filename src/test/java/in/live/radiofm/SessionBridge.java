package in.live.radiofm;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;

/**
 * Host set-up, not app code. Robolectric has no system media-session service: a framework
 * MediaController's transport controls go to a no-op binder and a session's setMetadata reaches no
 * controller (MediaControllerCompat carries only the playback state over its in-process extra
 * binder). This stands in for that service: the session token's controller binder hands each
 * transport call to the session's own callback stub, as system_server does, and the session's
 * metadata is handed to every live framework controller.
 */
public final class SessionBridge {
    private SessionBridge() {
    }

    /** Keeps the framework controllers made in the test by session, so session metadata can reach them. */
    @Implements(MediaController.class)
    public static class LiveMediaController extends ShadowMediaController {
        static final Map<MediaController, MediaSession.Token> LIVE = new WeakHashMap<>();
        @RealObject MediaController real;

        @Implementation
        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            LIVE.put(real, token);
        }
    }

    public static void install(MediaSessionCompat compat) throws Exception {
        MediaSession session = (MediaSession) compat.getMediaSession();
        Object callbackStub = field(MediaSession.class, "mCbStub").get(session);
        Class<?> callbackType = Class.forName("android.media.session.ISessionCallback");
        // controller -> session: play(pkg, args...) becomes onPlay(pkg, pid, uid, args...)
        Field controllerBinder = field(MediaSession.Token.class, "mBinder");
        Object toSystem = controllerBinder.get(session.getSessionToken());
        controllerBinder.set(session.getSessionToken(), proxy("android.media.session.ISessionController", toSystem, (m, args) -> {
            String name = "on" + Character.toUpperCase(m.getName().charAt(0)) + m.getName().substring(1);
            int n = args == null ? 0 : args.length;
            for (Method target : callbackType.getMethods()) {
                if (target.getName().equals(name) && target.getParameterCount() == n + 2) {
                    Object[] a = new Object[n + 2];
                    a[0] = args[0];
                    a[1] = Process.myPid();
                    a[2] = Process.myUid();
                    System.arraycopy(args, 1, a, 3, n - 1);
                    return target.invoke(callbackStub, a);
                }
            }
            return m.invoke(toSystem, args);
        }));
        // session -> controllers: setMetadata reaches every framework controller and its callbacks
        Field sessionBinder = field(MediaSession.class, "mBinder");
        Object fromSession = sessionBinder.get(session);
        sessionBinder.set(session, proxy("android.media.session.ISession", fromSession, (m, args) -> {
            if (m.getName().equals("setMetadata")) {
                for (Map.Entry<MediaController, MediaSession.Token> live : new ArrayList<>(LiveMediaController.LIVE.entrySet())) {
                    if (live.getValue().equals(session.getSessionToken())) {
                        ((ShadowMediaController) Shadow.extract(live.getKey())).executeOnMetadataChanged((MediaMetadata) args[0]);
                    }
                }
            }
            return m.invoke(fromSession, args);
        }));
    }

    private interface Handler {
        Object call(Method m, Object[] args) throws Exception;
    }

    private static Object proxy(String type, Object delegate, Handler handler) throws ClassNotFoundException {
        Class<?> iface = Class.forName(type);
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (p, m, args) ->
                m.getDeclaringClass() == Object.class ? m.invoke(delegate, args) : handler.call(m, args));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
