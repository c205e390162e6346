/*
 * Provides the start screen, where the player picks two teams on a grid and a map size, then
 * either starts a local game or builds an invitation. Both buttons turn the spinner position into
 * board dimensions in the same way and pass the chosen teams to the native library. A new game
 * sends both teams, while an invitation sends only the player 1 team and a null last argument.
 */
package com.elberix.Barnwars;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragment;

public class StartDialog extends SherlockFragment {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Barnwars.log("StartDialog onCreate");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.start_dialog, container, false);
    final GridView teamsGrid = (GridView) v.findViewById(R.id.teams_grid);
    teamsGrid.setAdapter(new TeamAdapter(getActivity()));
    teamsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((TeamAdapter)parent.getAdapter()).setSelected(position);
      }
    });
    final Button newBtn = (Button) v.findViewById(R.id.new_game);
    final Button inviteBtn = ((Button) v.findViewById(R.id.build_invite));
    final Spinner mapSpin = (Spinner) v.findViewById(R.id.map_size_spin);
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.map_sizes, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mapSpin.setAdapter(adapter);
    newBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int x, y;
        // Position 0 gives 33 by 28 and position 1 gives 49 by 42. Any other position, including
        // -1 when nothing is selected, gives 63 by 54.
        switch (mapSpin.getSelectedItemPosition()) {
        case 0:
          x=33; y=28;
          break;
        case 1:
          x=49; y=42;
          break;
        default:
          x=63; y=54;
          break;
        }
        Barnwars.log("Starting new game of size " + x + ", " + y);
        // The getters return team IDs, which are one more than the grid positions. With the
        // adapter's defaults the IDs are 2 and 3.
        GlpJniLib.newGame(x, y, ((TeamAdapter)teamsGrid.getAdapter()).getSelected1(), ((TeamAdapter)teamsGrid.getAdapter()).getSelected2());
      }
    });
    inviteBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int x, y;
        // Uses the same size mapping as the new-game button.
        switch (mapSpin.getSelectedItemPosition()) {
        case 0:
          x=33; y=28;
          break;
        case 1:
          x=49; y=42;
          break;
        default:
          x=63; y=54;
          break;
        }
        Barnwars.log("Building invite of size " + x + ", " + y);
        GlpJniLib.buildInvitation(x, y, ((TeamAdapter)teamsGrid.getAdapter()).getSelected1(), null);
      }
    });
    
    return v;
  }

  private static String TAG = "CvSjava";
}
