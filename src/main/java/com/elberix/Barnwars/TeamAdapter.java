/*
 * Backs a grid of four teams in which two entries are highlighted, one for each player. selected1_
 * and selected2_ are array positions that setSelected keeps distinct. Each click fills the slot
 * chosen by selecting1_, which flips after every click so that picks alternate between the
 * players. Clicking an already chosen team swaps the two. After fixSelected2 locks player 2,
 * clicks change only player 1, and the getters convert positions to team IDs by adding one.
 */
package com.elberix.Barnwars;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class TeamAdapter extends BaseAdapter {
  
  public TeamAdapter(Context c) {
    context = c;
    selected1_ = 1;
    selected2_ = 2;
    fixSelected2_ = false;
    selecting1_ = true;
    teams = new Team[4]; // Keep in sync with Team.java ID's
    teams[0] = new Team("Shorthorn", R.drawable.ic_shorthorn, R.drawable.ic_shorthorn_blue, R.drawable.ic_shorthorn_red);
    teams[1] = new Team("Friesian", R.drawable.ic_friesian, R.drawable.ic_friesian_blue, R.drawable.ic_friesian_red);
    teams[2] = new Team("Suffolk", R.drawable.ic_suffolk, R.drawable.ic_suffolk_blue, R.drawable.ic_suffolk_red);
    teams[3] = new Team("Churro", R.drawable.ic_churro, R.drawable.ic_churro_blue, R.drawable.ic_churro_red);
  }

  /**
   * For example, with positions 1 and 2 chosen and player 1 picking, clicking 3 makes selected1_
   * 3. Clicking 2 instead swaps them, giving 2 and 1.
   */
  public void setSelected(int position) {
    // While player 2 is locked, a click on player 2's team is ignored, but selecting1_ still
    // flips.
    if (fixSelected2_) {
      if (position != selected2_) {
        selected1_ = position;
      }
    } else {
      if (position != selected1_ && position != selected2_) {
        if (selecting1_) {
          selected1_ = position;
        } else {
          selected2_ = position;
        }
      } else {
        swapSelected();
      }
    }
    // The turn flips even after a swap, so the next click goes to the other player.
    selecting1_ = !selecting1_;
    notifyDataSetChanged();
  }
  
  // Selects the given team ID for player 2 and locks that choice.
  void fixSelected2(int team) {
    // Unlocks and aims the pick at player 2; team is a team ID, hence the minus one. If that team
    // is player 1's, the pick becomes a swap. With the defaults, team 2 makes selected1_ 2 and
    // selected2_ 1.
    fixSelected2_ = false;
    selecting1_ = false;
    // If player 2 already holds that team, nothing changes and selecting1_ stays false, but the
    // lock still applies.
    if (selected2_ != (team - 1)) setSelected(team -1);
    fixSelected2_ = true;
  }
  
  private void swapSelected() {
    int temp = selected1_;
    selected1_ = selected2_;
    selected2_ = temp;
  }

  public int getSelected1() {
    return selected1_ + 1; // Correct for ID/array indexing
  }

  public int getSelected2() {
    return selected2_ + 1;
  }

  public int getCount() {
    return teams.length;

  }

  public Object getItem(int position) {
    return teams[position];
  }

  public long getItemId(int position) {
    return position;
  }

  /**
   * Player 1's team shows its resIdPlayer1 image, player 2's team its resIdPlayer2 image, and the
   * others the neutral image. Every branch sets the image, so recycled views are fully redrawn.
   */
  public View getView(final int position, View v, ViewGroup parent) {
    if (v == null) {
       v = View.inflate(context, R.layout.team_grid_item, null);
    }
    ((TextView)v.findViewById(R.id.team_item_name)).setText(teams[position].name);
    if (selected1_ == position) {
      ((ImageView)v.findViewById(R.id.team_item_image)).setImageResource(teams[position].resIdPlayer1);
    } else if (selected2_ == position) {
      ((ImageView)v.findViewById(R.id.team_item_image)).setImageResource(teams[position].resIdPlayer2);
    } else {
      ((ImageView)v.findViewById(R.id.team_item_image)).setImageResource(teams[position].resId);
    }
    return v;
  }

  private Context context;

  /**
   * Indexes 0 to 3 into teams, not team IDs.
   */
  private int selected1_;
  private int selected2_;
  private boolean fixSelected2_;
  private boolean selecting1_;
  private Team teams[];
}
