// Stand-in for AndroidX Fragment, with the members the app calls. The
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

    public void onAttach(Context context) {
        if (context instanceof Activity) {
            onAttach((Activity)context);
        }
    }

    public void onAttach(Activity activity) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDetach() {
    }

    public final Activity getActivity() {
        return host;
    }

    public final Context getContext() {
        return host;
    }

    public final String getString(int resId) {
        return host.getString(resId);
    }

    public final boolean isDetached() {
        return detached;
    }

    public final boolean isRemoving() {
        return removing;
    }

    public final View getView() {
        return view;
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }
}
