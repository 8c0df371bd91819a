// Stand-in for Play Core's Task (a stand-in; the Play service is not rebuilt). Like the Play
// services Task it is complete and successful when made; listeners are posted to the main looper.
package com.google.android.play.core.tasks;

public class Task<T> extends com.google.android.gms.tasks.Task<T> {

    public Task(T result) {
        super(result);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        post(() -> listener.onComplete(this));
        return this;
    }

    /** Stand-in tasks never fail, so the listener is never called. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
