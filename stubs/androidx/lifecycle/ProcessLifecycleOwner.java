// Stand-in for AndroidX Lifecycle-Process's ProcessLifecycleOwner: a Lifecycle that is STARTED
// while at least one of the application's activities is started. It learns of activity starts
// and stops through Application.ActivityLifecycleCallbacks, registered on the current
// application when get() first runs for it, and sends ON_START/ON_STOP to its observers through
// Lifecycling (so generated adapters such as AppOpenAdsClass_LifecycleAdapter run).
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ProcessLifecycleOwner implements LifecycleOwner {

    // One per Application: a process has one, and Robolectric makes a new one for each test.
    private static ProcessLifecycleOwner instance;

    private final Application application;

    private final ProcessLifecycle lifecycle = new ProcessLifecycle();

    private int startedCount;

    private ProcessLifecycleOwner(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new ActivityCounter());
    }

    public static ProcessLifecycleOwner get() {
        Application current = currentApplication();
        if (instance == null || instance.application != current) {
            instance = new ProcessLifecycleOwner(current);
        }
        return instance;
    }

    // ActivityThread.currentApplication() is public but hidden from the SDK, hence reflection.
    private static Application currentApplication() {
        try {
            return (Application)Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private class ProcessLifecycle extends Lifecycle {

        private final LinkedHashMap<LifecycleObserver, LifecycleEventObserver> observers =
                new LinkedHashMap<LifecycleObserver, LifecycleEventObserver>();

        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver eventObserver = Lifecycling.lifecycleEventObserver(observer);
            observers.put(observer, eventObserver);
            if (startedCount > 0) {
                eventObserver.onStateChanged(ProcessLifecycleOwner.this, Event.ON_START);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return startedCount > 0 ? State.STARTED : State.CREATED;
        }

        void dispatch(Event event) {
            for (LifecycleEventObserver observer : new ArrayList<LifecycleEventObserver>(observers.values())) {
                observer.onStateChanged(ProcessLifecycleOwner.this, event);
            }
        }
    }

    private class ActivityCounter implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (startedCount == 1) {
                lifecycle.dispatch(Lifecycle.Event.ON_START);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            if (startedCount == 0) {
                lifecycle.dispatch(Lifecycle.Event.ON_STOP);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
