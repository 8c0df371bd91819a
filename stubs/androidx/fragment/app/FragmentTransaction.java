// Stand-in for AndroidX Fragment's FragmentTransaction: holds one replace, run at once on commit.
package androidx.fragment.app;

public class FragmentTransaction {

    private final FragmentManager manager;

    private int containerId;

    private Fragment fragment;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    /** replace. */
    public FragmentTransaction m(int containerViewId, Fragment fragment) {
        this.containerId = containerViewId;
        this.fragment = fragment;
        return this;
    }

    /** replace. */
    public FragmentTransaction h(int containerViewId, Fragment fragment) {
        return m(containerViewId, fragment);
    }

    /** commit: runs synchronously. */
    public void g() {
        manager.replace(containerId, fragment);
    }

    /** commit: runs synchronously. */
    public void e() {
        g();
    }
}
