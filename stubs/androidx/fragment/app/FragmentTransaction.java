// Stand-in for AndroidX Fragment's FragmentTransaction: holds one replace, run at once on commit.
package androidx.fragment.app;

public class FragmentTransaction {

    private final FragmentManager manager;

    private int containerId;

    private Fragment fragment;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        this.containerId = containerViewId;
        this.fragment = fragment;
        return this;
    }

    /** Runs the replace at once, or after the manager's current step. */
    public void commit() {
        manager.replace(containerId, fragment);
    }
}
