// Stand-in for Play Core's OnFailureListener (a stand-in; the Play service is not rebuilt).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
