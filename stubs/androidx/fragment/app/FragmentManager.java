// Stand-in for AndroidX Fragment's FragmentManager, with the members the app calls.
// It runs its fragments for real: a replace detaches the fragment in the container and
// attaches the new one, whose view goes into the container, and every fragment follows the
// hosting activity's state (AppCompatActivity calls moveToState). Transactions run at once,
// but one committed from a fragment's callback waits until the manager's step is done.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {

    public static final int DETACHED = 0;
    public static final int CREATED = 1;
    public static final int STARTED = 2;
    public static final int RESUMED = 3;

    private final Activity host;

    private final ArrayList<Fragment> added = new ArrayList<Fragment>();

    private int state = CREATED;

    private boolean stepping;

    private final ArrayList<Runnable> queued = new ArrayList<Runnable>();

    public FragmentManager(Activity host) {
        this.host = host;
    }

    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).containerId == id) {
                return added.get(i);
            }
        }
        return null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Called by the hosting activity as it moves through its lifecycle. */
    public void moveToState(int newState) {
        state = newState;
        stepping = true;
        for (Fragment fragment : new ArrayList<Fragment>(added)) {
            moveFragment(fragment);
        }
        runQueued();
    }

    void replace(final int containerId, final Fragment fragment) {
        if (stepping) {
            queued.add(() -> replace(containerId, fragment));
            return;
        }
        stepping = true;
        for (Fragment old : new ArrayList<Fragment>(added)) {
            if (old != fragment && old.containerId == containerId) {
                remove(old);
            }
        }
        // Replacing a fragment by itself leaves it as it is.
        if (!added.contains(fragment)) {
            fragment.containerId = containerId;
            fragment.removing = false;
            fragment.detached = false;
            added.add(fragment);
            moveFragment(fragment);
        }
        runQueued();
    }

    private void runQueued() {
        stepping = false;
        if (!queued.isEmpty()) {
            queued.remove(0).run();
            runQueued();
        }
    }

    private void remove(Fragment fragment) {
        added.remove(fragment);
        fragment.removing = true;
        while (fragment.state > DETACHED) {
            stepDown(fragment);
        }
        fragment.detached = true;
    }

    /**
     * Steps the fragment to the manager's state, unless it is no longer added.
     */
    private void moveFragment(Fragment fragment) {
        while (added.contains(fragment) && fragment.state != state) {
            if (fragment.state < state) {
                stepUp(fragment);
            } else {
                stepDown(fragment);
            }
        }
    }

    // Each step sets the new state before the callback, so a callback that re-enters the
    // manager sees where the fragment is.
    private void stepUp(Fragment fragment) {
        if (fragment.state == DETACHED) {
            fragment.state = CREATED;
            fragment.host = host;
            fragment.onAttach((Context) host);
            ViewGroup container = host.findViewById(fragment.containerId);
            fragment.view = fragment.onCreateView(host.getLayoutInflater(), container, null);
            if (fragment.view != null) {
                container.addView(fragment.view);
            }
        } else if (fragment.state == CREATED) {
            fragment.state = STARTED;
            fragment.onStart();
        } else {
            fragment.state = RESUMED;
            fragment.onResume();
        }
    }

    private void stepDown(Fragment fragment) {
        if (fragment.state == RESUMED) {
            fragment.state = STARTED;
            fragment.onPause();
        } else if (fragment.state == STARTED) {
            fragment.state = CREATED;
            fragment.onStop();
        } else {
            fragment.state = DETACHED;
            if (fragment.view != null) {
                ViewGroup container = host.findViewById(fragment.containerId);
                container.removeView(fragment.view);
                fragment.view = null;
            }
            fragment.onDetach();
            fragment.host = null;
        }
    }
}
