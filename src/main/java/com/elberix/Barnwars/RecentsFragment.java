/*
 * Lists saved games from the native library and lets the player open or delete them. GamesAdapter
 * keeps no data and reads the count and each row from the native save-game store on every call, so
 * the list is redrawn by calling notifyDataSetChanged. That call happens when the activity's games
 * notifier runs the registered callback and on every resume. A click loads the game unless it is
 * still in an invitation state, and a long press offers Delete, which erases the save. Rows in an
 * unknown state are erased while they are being drawn.
 */
package com.elberix.Barnwars;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class RecentsFragment extends SherlockFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.recents_frag, container, false);

    // list_ is kept as a field so that onResume and the notifier callback can reach its adapter.
    list_ = (ListView) v.findViewById(R.id.recents_list);
    final GamesAdapter ga = new GamesAdapter(getActivity());
    list_.setAdapter(ga);
    list_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Game game = (Game)parent.getItemAtPosition(position);
        // The placeholder row of a position without a game does nothing.
        if (game == null) return;
        // Invitation states do nothing; the other known states load the game.
        Barnwars.log("Clicked position " + position + " id: " + game.id);
        switch (game.state) {
        case Game.STATE_SEND_INVITE:
        case Game.STATE_INVITE_SENT:
          break;
        // STATE_YOUR_MOVE and the states after it behave the same on click; both load the game.
        case Game.STATE_YOUR_MOVE:
          GlpJniLib.loadGame(game.id);
          break;
        case Game.STATE_SEND_URI:
        case Game.STATE_THEIR_MOVE:
        case Game.STATE_WON:
        case Game.STATE_LOST:
        case Game.STATE_SURRENDERED:
          GlpJniLib.loadGame(game.id);
          break;
        // Any state not listed above is only logged, and no game is loaded.
        default:
           Barnwars.log("Selected invalid game state: " + game.state);
        }
      }
    });
    ((Barnwars) getActivity()).gamesChangeNotifier.connect(new Runnable() {
      // Registered with the activity's games notifier. On redraw the adapter rereads the native
      // store.
      public void run() {
        Barnwars.log("Games adapter updated");
        ((BaseAdapter)list_.getAdapter()).notifyDataSetChanged();
      }
    });
    // Registering the list makes a long press call onCreateContextMenu with the list as the view.
    registerForContextMenu(list_);
    return v;
  }
  
  @Override
  public void onResume() {
    // Redrawing on resume picks up games that changed while the fragment was not showing.
    super.onResume();
    Barnwars.log("onResume RecentsFragment");
    ((BaseAdapter)list_.getAdapter()).notifyDataSetChanged();
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    Barnwars.log("onCreateContextMenu");
    // Only the recents list gets the Delete entry.
    if (v.getId()==R.id.recents_list) {
      MenuItem mi = menu.add("Delete");
      mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          // The menu info carries the long-pressed row and its position. The game is fetched
          // through that row's parent list, so the position is also the native save-game index.
          AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
          View targetView = info.targetView;
          ListView list = (ListView)targetView.getParent();
          Game game = (Game)(list.getAdapter().getItem(info.position));
          // Returning false leaves the menu item unhandled when there is no game at that position.
          if (game == null) return false;
          Barnwars.log("onContextItemSelected: " + info.position + " = " + game.id);
          // This handler does not redraw the list itself.
          GlpJniLib.eraseSaveGame(game.id);
          return true;
        }
      });
    }
  }

  private static final int DELETE_GAME = 123;

  /**
   * Adapter with no stored data of its own. Positions are save-game indexes, and the count can
   * change between redraws.
   */
  public class GamesAdapter extends BaseAdapter {

    public GamesAdapter(Context context) {
      context_ = context;
    }

    @Override
    public int getCount() {
      return GlpJniLib.getSaveGameCount();
    }

    @Override
    public Object getItem(int position) {
      return GlpJniLib.getSaveGame(position);
    }

    @Override
    public long getItemId(int position) {
      // Every row reports ID 0, so the code here identifies games by position only.
      return 0;
    }

    @Override
    public boolean isEnabled(int pos) {
      Game game = (Game)getItem(pos);
      if (game != null && game.state != Game.STATE_YOUR_MOVE && game.state == Game.STATE_SEND_URI) {
      }
      return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = ((LayoutInflater) context_.getSystemService
          (Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout.recents_item, parent, false);
      }
      ImageView image = ((ImageView)convertView.findViewById(R.id.action_img));
      TextView subtitle = (TextView)convertView.findViewById(R.id.toc_row_subtitle);
      // Recycled rows are reused, so the icon and subtitle colour are reset first. Otherwise a row
      // could keep the icon or colour of the game it showed before.
      image.setImageResource(0);
      subtitle.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
      Game game = (Game)getItem(position);
      // A null game gets a placeholder row instead of failing on its fields.
      if (game == null) {
        ((TextView)convertView.findViewById(R.id.toc_row_title)).setText("Invalid Game!");
        ((TextView)convertView.findViewById(R.id.toc_row_subtitle)).setText("something went wrong");
        return convertView;
      }
      ((TextView)convertView.findViewById(R.id.toc_row_title))
          .setText(game.opponent);
      // Each state picks a subtitle string, a text colour and an action icon. Invitation states
      // show no icon because the reset above cleared it.
      switch(game.state) {
      case Game.STATE_SEND_INVITE:
      case Game.STATE_INVITE_SENT:
        subtitle.setText(context_.getString(R.string.game_state_invite));
        subtitle.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
        break;
      case Game.STATE_YOUR_MOVE:
        // In STATE_YOUR_MOVE, p2p games show the opponent's turn and all others show your turn.
        if (game.p2p) {
          subtitle.setText(context_.getString(R.string.game_state_opponents_turn));
        } else {
          subtitle.setText(context_.getString(R.string.game_state_your_turn));
        }
        subtitle.setTextColor(Color.rgb(47, 167, 211));
        image.setImageResource(R.drawable.ic_action_play);
        break;
      case Game.STATE_SEND_URI:
        subtitle.setText(context_.getString(R.string.game_state_unsent));
        subtitle.setTextColor(Color.RED);
        image.setImageResource(R.drawable.ic_action_send);
        break;
      case Game.STATE_THEIR_MOVE:
        subtitle.setText(context_.getString(R.string.game_state_waiting));
        image.setImageResource(R.drawable.ic_action_resend);
        subtitle.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
        break;
      case Game.STATE_WON:
        subtitle.setText(context_.getString(R.string.game_state_won));
        subtitle.setTextColor(getResources().getColor(R.color.won_text));
        image.setImageResource(R.drawable.ic_won);
        break;
      case Game.STATE_LOST:
        subtitle.setText(context_.getString(R.string.game_state_lost));
        subtitle.setTextColor(getResources().getColor(R.color.lost_text));
        image.setImageResource(R.drawable.ic_lost);
        break;
      case Game.STATE_SURRENDERED:
        subtitle.setText(context_.getString(R.string.game_state_surrendered));
        subtitle.setTextColor(getResources().getColor(R.color.lost_text));
        image.setImageResource(R.drawable.ic_lost);
        break;
      default:
        // Games in an unknown state are shown as invalid and erased.
        subtitle.setText("Unknown");
        subtitle.setTextColor(getResources().getColor(R.color.lost_text));
        image.setImageResource(R.drawable.ic_lost);
        Barnwars.log("Game ID " +game.id + " versus " +game.opponent + " is invalid.");
        GlpJniLib.eraseSaveGame(game.id);
      }
      return convertView;
    }

    private Context context_;
  }

  private static String TAG = "CvSjava";
  /**
   * Set in onCreateView. onResume dereferences it, so the view must already exist by then.
   */
  private ListView list_;
}
