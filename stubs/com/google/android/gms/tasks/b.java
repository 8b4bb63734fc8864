// Stand-in for Play services' OnFailureListener (called by its short name b).
package com.google.android.gms.tasks;

public interface b {
    void a(Exception e);
}
