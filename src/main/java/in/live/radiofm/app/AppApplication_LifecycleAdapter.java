/*
 * Forwards process lifecycle events to AppApplication's annotated handler. Only a specific (not
 * "any") ON_START calls onMoveToForeground; when a logger is given, the call happens only if it
 * approves the method name with call type 1.
 */
package in.live.radiofm.app;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppApplication_LifecycleAdapter implements GeneratedAdapter {
    final AppApplication mReceiver;

    AppApplication_LifecycleAdapter(AppApplication receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                this.mReceiver.onMoveToForeground();
            }
        }
    }
}
