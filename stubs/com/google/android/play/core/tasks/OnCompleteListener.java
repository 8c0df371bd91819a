// Stand-in for Play Core's OnCompleteListener (a stand-in; the Play service is not rebuilt).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
