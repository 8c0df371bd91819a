// Stand-in for the Play Core task type (obfuscated z4.e_2), a stand-in: the Play service is not
// rebuilt. Stand-in tasks are complete and successful when made. Listeners, added before or
// after completion, are posted to the main looper.
package z4;

import android.os.Handler;
import android.os.Looper;

public class e_2<T> {
    private final T result;

    public e_2(T result) {
        this.result = result;
    }

    /** Adds a completion listener. */
    public e_2<T> a(Listener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public e_2<T> addOnCompleteListener(Listener<T> listener) {
        post(() -> listener.onComplete(this));
        return this;
    }

    /** Whether the task succeeded. */
    public boolean g() {
        return true;
    }

    /** The task's result. */
    public T e() {
        return result;
    }

    protected void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface Listener<T> {
        void onComplete(e_2<T> task);
    }
}
