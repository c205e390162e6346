/*
 * Static bridge to the native library Barndroid, which holds the game, saved games, contacts and
 * settings; every method is native and keeps its state on the native side. The library is loaded
 * in the static initializer when the class is first used, before any of these methods can run.
 * Callers pass plain codes: GlpFragment sends move 0 walk, 1 run, 2 sneak and route 0 fastest, 1
 * direct.
 */
package com.elberix.Barnwars;

import android.content.Context;
import android.view.MotionEvent;

public class GlpJniLib {
	static {
		// Throws UnsatisfiedLinkError if the library cannot be found, which leaves the class
		// unusable.
		System.loadLibrary("Barndroid");
	}
	
	public native static void init(Context b);
	public native static void reset();
	public native static void glInit();
	public native static void glDeinit();
	public native static void onResume(Context c);
	public native static void onPause(Context c);
	public native static void setView(int w, int h, int rotation);
	public native static float step(double delta);
	
	/**
	 * GlpFragment's Go button calls this with true.
	 */
	public native static void go(boolean confirm);
	public native static void cancel();
	public native static void surrenderGame();
	public native static void endTurn();
	public native static void uriSent(int result);
	public native static void uriCanceled();
	public native static void uriPostponed();
	public native static void acceptInvitation(int option);
	public native static void acceptInvitationWithContact(int team, Contact c);
	public native static void buildInvitation(int width, int height, int team, Contact c);
	public native static void newGame(int width, int height, int team1, int team2);
	public native static void reprocessUri(String uri);
	public native static void declineInvitation();
	/**
	 * Called from the end turn item of the observe menu.
	 */
	public native static void resendUri();
	public native static void unitMoveSelected(int move);
	public native static void unitRouteSelected(int route);
	public native static void opponentSelected(String opp);
	public native static void loadGame(String id);
	
	public native static boolean onTouchEvent(MotionEvent event);
	public native static boolean onPinchZoom(MotionEvent event, float center);
	public native static void proceed();
	public native static void processQueue();
	
	//saved game info
	public native static int getSaveGameCount();
	public native static Game getSaveGame(int index);
	public native static void eraseSaveGame(String id);

	//handling of data
	public native static Contact getSelfContact();
	public native static void updateContact(Contact c);
	public native static void putContact(Contact c);
	/**
	 * ContactsFragment's Delete passes the contact id here.
	 */
	public native static void eraseContact(String id);
	public native static void save();
	public native static Contact getContactById(String id);
	public native static int getContactCount();
	/**
	 * ContactsFragment reads indexes 0 to getContactCount() - 1, one less than the adapter
	 * position.
	 */
	public native static Contact getContact(int index);
	
	public native static void verifyUsername(String username, String pass);
	public native static void reinit();
	public native static void disableHints();
	public native static void purchasePremium(String tok);

	public native static void runTestCrash();
	public native static void runTest1();
	public native static void deinit();

	public native static void handleExternalStorageState(boolean read, boolean write, String path);

	public native static void log(String string);
}
