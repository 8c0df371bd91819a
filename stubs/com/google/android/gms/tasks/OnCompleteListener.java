// Stand-in for the Play services task listener (a stand-in: the Play service is not rebuilt).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
