/*
 * Plain data record for one game, as returned by GlpJniLib.getSaveGame: its id, the opponent's
 * name and id, a STATE_ code and a p2p flag.
 */
package com.elberix.Barnwars;

public class Game {
	public String id;
	public String opponent;
	public String opponentId;
	public int  state;
	boolean p2p;
	
	/**
	 * STATE_UNKNOWN is -1 and the others run 0 to 7; GlpFragment gives status text only to
	 * STATE_SEND_URI through STATE_SURRENDERED.
	 */
	public static final int STATE_UNKNOWN = -1;
	public static final int STATE_SEND_INVITE = 0;
	public static final int STATE_INVITE_SENT = 1;
	public static final int STATE_YOUR_MOVE = 2;
	public static final int STATE_SEND_URI = 3;
	public static final int STATE_THEIR_MOVE = 4;
	public static final int STATE_WON = 5;
	public static final int STATE_LOST = 6;
	public static final int STATE_SURRENDERED = 7;
	
	Game(String id, String opp, String oid, int state, boolean p2p) {
		this.id = id;
		this.opponent = opp;
		this.opponentId = oid;
		this.state = state;
		this.p2p = p2p;
	}
}
