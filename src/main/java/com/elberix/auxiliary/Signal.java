/*
 * Ordered list of callbacks that signal calls in the order they were connected; a Runnable is
 * wrapped in a Callback first.
 */
package com.elberix.auxiliary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Signal
{
    private List<Callback> list = new ArrayList<Callback>();

    /**
     * Nothing is ever removed, and a callback connected twice runs twice on each signal.
     */
    public void connect(Callback cb) {
        list.add( cb );
    }

    public void connect(Runnable r) {
        list.add( new Callback(r) );
    }

    public void signal() {
        Iterator<Callback> it = list.iterator();
        while (it.hasNext()) {
            it.next().call();
        }
    }
}
