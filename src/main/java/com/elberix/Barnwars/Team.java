/*
 * Holds a team's name and three image resources, one neutral and one for each player. The
 * constants are team IDs, and TeamAdapter stores each team at index ID minus one.
 */
package com.elberix.Barnwars;

public class Team {
  Team(String name, int resId, int resIdPlayer1, int resIdPlayer2) {
    this.name = name;
    this.resId = resId;
    this.resIdPlayer1 = resIdPlayer1;
    this.resIdPlayer2 = resIdPlayer2;
  }
  public static final int SHORTHORN=1;
  public static final int FRIESIAN=2;
  public static final int SUFFOLK=3;
  public static final int CHURRO=4;

  public String name;
  public int resId;
  public int resIdPlayer1;
  public int resIdPlayer2;
}
