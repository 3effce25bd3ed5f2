/*
 * Forwards Custom Tabs service connect and disconnect events to a ServiceConnectionCallback that
 * is held only weakly, so a callback that has been garbage-collected receives nothing.
 */
package in.live.radiofm.chrometabs;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class ServiceConnection extends CustomTabsServiceConnection {

    /**
     * Set once in the constructor and read by both event methods.
     */
    private WeakReference<ServiceConnectionCallback> mConnectionCallback;

    public ServiceConnection(ServiceConnectionCallback connectionCallback) {
        // weak reference to the callback to avoid memory leaks
        mConnectionCallback = new WeakReference<>(connectionCallback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
        // get() returns null once the callback has been collected, and the client is then dropped
        // without being handed on.
        ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if(connectionCallback != null) connectionCallback.onServiceConnected(customTabsClient);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if(connectionCallback != null) connectionCallback.onServiceDisconnected();
    }

}
