/*
 * Holds Runnables in registration order and runs each one on the calling thread every time
 * doNotifications is called; one added twice runs twice.
 */
package com.elberix.Barnwars;

import java.util.ArrayList;

public class IndexChangeNotifier {
	private ArrayList<Runnable> runnables;
	
	IndexChangeNotifier() {
		runnables = new ArrayList<Runnable>();
	}
	
	public void registerForNotification(Runnable r) {
		runnables.add(r);
	}
	
	public void doNotifications() {
		for(Runnable r: runnables) {
			r.run();
		}
	}
}
