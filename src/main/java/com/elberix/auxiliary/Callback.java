/*
 * Wraps either a native callback id, forwarded to doJniCallback, or a Runnable; -1 means no id was
 * given.
 */
package com.elberix.auxiliary;

public class Callback
{
    private int       id_ = -1;
    private Runnable  runnable_;

    Callback(int id) { id_ = id; }
    Callback(Runnable r) { runnable_ = r; }

    public void call() {
        // An id takes precedence over a Runnable, and a Callback with neither does nothing.
        if (id_ != -1)
             doJniCallback(id_);
        else if (runnable_ != null)
            runnable_.run();
    }

    public static native void doJniCallback(int id);
}
