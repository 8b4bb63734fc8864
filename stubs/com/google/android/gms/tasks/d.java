// Stand-in for Play services' Task (called by its short name d): a result that completes once,
// handing itself to its listeners on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class d<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<a_2<T>> completeListeners = new ArrayList<>();
    private final List<b> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** Adds a listener for completion, success or failure. */
    public synchronized d<T> a(Activity activity, a_2<T> listener) {
        completeListeners.add(listener);
        if (complete) post();
        return this;
    }

    /** Adds a listener for failure only. */
    public synchronized d<T> a(b listener) {
        failureListeners.add(listener);
        if (complete) post();
        return this;
    }

    /** Whether the task completed without an exception. */
    public synchronized boolean b() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized void setResult(T value) {
        finish(value, null);
    }

    public synchronized void setException(Exception e) {
        finish(null, e);
    }

    private void finish(T value, Exception e) {
        if (complete) throw new IllegalStateException("Task is already complete");
        complete = true;
        result = value;
        exception = e;
        post();
    }

    // Every listener is called once, the ones added after completion too.
    private void post() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<a_2<T>> completes;
                List<b> failures;
                synchronized (d.this) {
                    completes = new ArrayList<>(completeListeners);
                    failures = new ArrayList<>(failureListeners);
                    completeListeners.clear();
                    failureListeners.clear();
                }
                for (a_2<T> listener : completes) listener.a(d.this);
                if (exception != null) for (b listener : failures) listener.a(exception);
            }
        });
    }
}
