// Stand-in for AndroidX Fragment, under the obfuscated member names the app calls. The
// lifecycle callbacks are empty hooks; FragmentManager calls them and keeps the state fields.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    /** One of FragmentManager's DETACHED, CREATED, STARTED, RESUMED. */
    int state = FragmentManager.DETACHED;

    Activity host;

    View view;

    int containerId;

    /** Set when a removal starts; cleared when the fragment is added again. */
    boolean removing;

    /** Set once a removal has detached the fragment; cleared when it is added again. */
    boolean detached;

    /** onAttach(Context). */
    public void m0(Context context) {
        if (context instanceof Activity) {
            l0((Activity)context);
        }
    }

    /** onAttach(Activity). */
    public void l0(Activity activity) {
    }

    /** onCreateView. */
    public View t0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onStart. */
    public void M0() {
    }

    /** onResume. */
    public void K0() {
    }

    /** onPause. */
    public void F0() {
    }

    /** onStop. */
    public void N0() {
    }

    /** onDetach. */
    public void x0() {
    }

    /** getActivity. */
    public final Activity l() {
        return host;
    }

    /** getContext. */
    public final Context u() {
        return host;
    }

    /** getString. */
    public final String T(int resId) {
        return host.getString(resId);
    }

    /** isDetached. */
    public final boolean f0() {
        return detached;
    }

    /** isDetached. */
    public final boolean S() {
        return detached;
    }

    /** isRemoving. */
    public final boolean a0() {
        return removing;
    }

    /** isRemoving. */
    public final boolean O() {
        return removing;
    }

    /** getView. */
    public final View V() {
        return view;
    }

    /** getView. */
    public final View K() {
        return view;
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }
}
