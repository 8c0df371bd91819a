// Stand-in for AndroidX AppCompat's AppCompatActivity: a plain Activity that owns a
// FragmentManager and moves its fragments along with its own lifecycle.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

/**
 * Unlike AndroidX, where AppCompatActivity extends FragmentActivity, this stub extends Activity
 * directly.
 */
public class AppCompatActivity extends Activity {

    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragmentManager.moveToState(FragmentManager.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentManager.moveToState(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        fragmentManager.moveToState(FragmentManager.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragmentManager.moveToState(FragmentManager.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragmentManager.moveToState(FragmentManager.DETACHED);
        super.onDestroy();
    }
}
