// Stand-in for Play services' Task: a result that completes once,
// handing itself to its listeners on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<T>> completeListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** Adds a listener for completion, success or failure. */
    public synchronized Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        completeListeners.add(listener);
        if (complete) post();
        return this;
    }

    /** Adds a listener for failure only. */
    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        if (complete) post();
        return this;
    }

    /** Whether the task completed without an exception. */
    public synchronized boolean isSuccessful() {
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
                List<OnCompleteListener<T>> completes;
                List<OnFailureListener> failures;
                synchronized (Task.this) {
                    completes = new ArrayList<>(completeListeners);
                    failures = new ArrayList<>(failureListeners);
                    completeListeners.clear();
                    failureListeners.clear();
                }
                for (OnCompleteListener<T> listener : completes) listener.onComplete(Task.this);
                if (exception != null) for (OnFailureListener listener : failures) listener.onFailure(exception);
            }
        });
    }
}
