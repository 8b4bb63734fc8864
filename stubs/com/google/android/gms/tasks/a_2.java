// Stand-in for Play services' OnCompleteListener (called by its short name a_2).
package com.google.android.gms.tasks;

public interface a_2<T> {
    void a(d<T> task);
}
