/*
 * Routes process lifecycle events to AppOpenAdsClass: only ON_START is acted on, by calling
 * onMoveToForeground, and an optional logger can block that call.
 */
package app.remote.ui2;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenAdsClass_LifecycleAdapter implements GeneratedAdapter {

    final AppOpenAdsClass appOpenAdsClass;

    AppOpenAdsClass_LifecycleAdapter(AppOpenAdsClass appOpenAdsClass) {
        this.appOpenAdsClass = appOpenAdsClass;
    }

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // No method here handles ON_ANY, so those dispatches return at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With no logger the call always runs; otherwise it runs only when approveCall returns
            // true for this method name and call type 1.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                appOpenAdsClass.onMoveToForeground();
            }
        }
    }
}
