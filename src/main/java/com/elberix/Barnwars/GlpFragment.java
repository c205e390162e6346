/*
 * Hosts the native game view and builds the action bar around it. The mode given to newInstance,
 * default 101, selects what onCreateOptionsMenu inflates: 101 the in-turn menu, 102 a menu with
 * the selected unit's time units and health, 104 an observe menu with a game-state line; any other
 * mode adds no items. onCreateOptionsMenu stores the menu in optionsMenu, which updateUnitUi and
 * updateObserveUi read, so those must not run before the menu exists. For issuing a move,
 * showActionMode, updateActionMode and hideActionMode drive a contextual action mode whose radio
 * buttons and Go button call straight into GlpJniLib, and whose end calls GlpJniLib.cancel.
 */
package com.elberix.Barnwars;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class GlpFragment extends SherlockFragment { 
	public GlpJniView gl;

	private ActionMode mMode;
	private Menu optionsMenu;

	Integer index;
	/**
	 * Last unit passed to updateUnitUi, kept so its stats can be filled in again whenever mode 102
	 * rebuilds the menu.
	 */
	Unit selectedUnit;
	/**
	 * Built in onCreateActionMode and reattached by updateActionMode after it checks buttons; null
	 * until the first action mode starts.
	 */
	RadioGroup.OnCheckedChangeListener radioListener_;

	/**
	 * The mode travels in the arguments bundle so onCreateView can read it back.
	 */
	static GlpFragment newInstance(int mode) {
		Bundle bun = new Bundle();
		bun.putInt("mode", mode);
		final GlpFragment fragment = new GlpFragment();
		fragment.setArguments(bun);
 		return fragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
	}
	
	private int uiMode;
	/**
	 * -1 equals Game.STATE_UNKNOWN, which gives an empty state line until updateObserveUi is
	 * called.
	 */
	private int observeUiState_ = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Barnwars.log("GlpFrag onCreateView");
		// Without arguments the fragment falls back to the in-turn menu, mode 101.
		uiMode = (getArguments() != null) ? getArguments().getInt("mode"): 101; 
		gl = new GlpJniView(getActivity().getApplication(), (Barnwars)getActivity(), true, 0, 0);
		// Needed for onCreateOptionsMenu to be called for this fragment; the hint texts registered
		// next let HintTips.show display those three hints.
		setHasOptionsMenu(true);
		((Barnwars)getActivity()).hintTips.registerForHint(HintTips.HINT_ENEMY_SPOTTED, getActivity().getString(R.string.tip_enemy_spotted));
		((Barnwars)getActivity()).hintTips.registerForHint(HintTips.HINT_CAPTURED_FLAG, getActivity().getString(R.string.tip_captured_flag));
		((Barnwars)getActivity()).hintTips.registerForHint(HintTips.HINT_RECAPTURED_FLAG, getActivity().getString(R.string.tip_recaptured_flag));
		return gl;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Barnwars.log("GlpFrag onDestroyView");
		// Ends any open move action mode along with the view, which also sends GlpJniLib.cancel
		// through onDestroyActionMode.
		hideActionMode();
	}
	
	/**
	 * Stores the unit first so a later menu rebuild in mode 102 can show it again, then fills the
	 * current menu.
	 */
	public void updateUnitUi(Unit u) {
		Barnwars.log("updateUnitUi");
		selectedUnit = u;
		updateUnitUi();
	}
	
	private void updateUnitUi() {
		// With no selected unit nothing changes; optionsMenu must already be set, and in modes
		// without the unit view only a log line results.
		if(selectedUnit != null) {
			View v;
			String s;
			
			MenuItem mi = optionsMenu.findItem(R.id.selected_unit_view);
			if(mi == null) {
				Barnwars.log("selected uint view not found");
			} else {
				v = mi.getActionView();
				if(v == null) {
					Barnwars.log("selected uint action view not found");
				} else {
					// Zero or negative time units show none: 5 shows 5, 0 shows none.
					s = (selectedUnit.timeunits > 0) ? ("" + selectedUnit.timeunits): "none";
					((TextView)v.findViewById(R.id.text_timeunits)).setText(s);
					((TextView)v.findViewById(R.id.text_health)).setText("" + selectedUnit.health);
				}
			}
		}
	}
	
	/**
	 * Only records the mode; the menu on screen changes the next time onCreateOptionsMenu runs.
	 */
	public void setUiMode(int mode) {
		this.uiMode = mode;
	}
	
	/**
	 * The state is kept so a later rebuild of the observe menu shows it again; optionsMenu must
	 * already be set.
	 */
	public void updateObserveUi(int state) {
		observeUiState_ = state;
		doUpdateObserveUi();
	}
	
	private void doUpdateObserveUi() {
		TextView text;
		View v;

		MenuItem mi = optionsMenu.findItem(R.id.observe_view);

		if(mi != null) {
			v = mi.getActionView();
			if(v != null) {
				text = (TextView) v.findViewById(R.id.game_state);
				Barnwars.log("doUpdateObserveUi " + observeUiState_);
				// Only the states from STATE_SEND_URI to STATE_SURRENDERED have text; invite
				// states, STATE_YOUR_MOVE and STATE_UNKNOWN clear the line.
				switch(observeUiState_){
				case Game.STATE_SEND_URI: 
					text.setText("Send move to opponent");
					break;
				case Game.STATE_THEIR_MOVE: 
					text.setText("Waiting for opponents move");
					break;
				case Game.STATE_WON: 
					text.setText("You won this game!");
					break;
				case Game.STATE_LOST: 
					text.setText("You lost this game!");
					break;
				case Game.STATE_SURRENDERED: 
					text.setText("You surrendered this game!");
					break;
				default: text.setText("");
					break;
				}				
			}			
		}
	}


	public void onRadioButtonClicked(View view) {
		
	}


	/**
	 * The action mode is started once and later calls only refresh it, so can_sneak can hide the
	 * sneak button only at start; INVISIBLE keeps its space in the row. Nothing starts while the
	 * fragment has no activity.
	 */
	void showActionMode(int move, int route, int action, boolean can_sneak) {
		if(mMode == null && getActivity()!=null) {
			mMode = ((SherlockFragmentActivity)getActivity()).startActionMode(new ActionModeMove());
			if(!can_sneak) {
				MenuItem mi = mMode.getMenu().findItem(R.id.action_moves_view);
				mi.getActionView().findViewById(R.id.radio_sneak).setVisibility(View.INVISIBLE);
			}
		}
		updateActionMode(move, route, action);
	}

	void updateActionMode(int move, int route, int action) {
		if(mMode != null) {
			MenuItem mi = mMode.getMenu().findItem(R.id.action_moves_view);
			View v = mi.getActionView();
			// detach the listener so that checking the buttons here does not report back to the library
			((RadioGroup)v.findViewById(R.id.radio_group_moves)).setOnCheckedChangeListener(null);
			((RadioGroup) v.findViewById(R.id.radio_group_routes)).setOnCheckedChangeListener(null);
			// Move codes 0 walk, 1 run, 2 sneak and route codes 0 fastest, 1 direct match what the
			// listener sends to GlpJniLib; any other value leaves the current check.
			switch(move) {
			case 0: ((RadioButton)v.findViewById(R.id.radio_walk)).setChecked(true); break;
			case 1: ((RadioButton)v.findViewById(R.id.radio_run)).setChecked(true); break;
			case 2 : ((RadioButton)v.findViewById(R.id.radio_sneak)).setChecked(true); break;
			}
			switch(route) {
			case 0: ((RadioButton)v.findViewById(R.id.radio_fastest)).setChecked(true); break;
			case 1: ((RadioButton)v.findViewById(R.id.radio_direct)).setChecked(true); break;
			}
			// Actions 0 to 4 set the title; any other value keeps the previous one.
			switch(action) {
			case 0: mMode.setTitle("Move to location"); 
				break;
			case 1: mMode.setTitle("Attack target");
				break; 
			case 2: mMode.setTitle("Grab flag");
				break;
			case 3: mMode.setTitle("Return flag"); 
				break;
			case 4: mMode.setTitle("Destination inaccesible");
				break;
			}
			
			((RadioGroup)v.findViewById(R.id.radio_group_moves)).setOnCheckedChangeListener(radioListener_);
			((RadioGroup)v.findViewById(R.id.radio_group_routes)).setOnCheckedChangeListener(radioListener_);
		}
		
	}

	/**
	 * Clears mMode even when no mode is open, so the next showActionMode starts a fresh one.
	 */
	void hideActionMode() {
		if(mMode != null) {
			mMode.finish();
		}
		mMode = null;
	}

	/**
	 * Callbacks for the move action mode; each way it ends clears mMode.
	 */
	private final class ActionModeMove implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuItem mi;
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.actionmode_move, menu);
			
			mi = menu.findItem(R.id.action_moves_view);
			View v = mi.getActionView();
			
			// One listener serves both groups, telling moves and routes apart by the checked
			// button id and forwarding the code to the native side.
			radioListener_ = new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group,
						int checkedId) {
					switch(checkedId){
					case R.id.radio_walk: GlpJniLib.unitMoveSelected(0); break;
					case R.id.radio_run: GlpJniLib.unitMoveSelected(1); break;
					case R.id.radio_sneak: GlpJniLib.unitMoveSelected(2); break;
					case R.id.radio_fastest: GlpJniLib.unitRouteSelected(0); break;
					case R.id.radio_direct: GlpJniLib.unitRouteSelected(1); break;
					}
				}
			};
			((RadioGroup)v.findViewById(R.id.radio_group_moves)).setOnCheckedChangeListener(radioListener_);
			((RadioGroup)v.findViewById(R.id.radio_group_routes)).setOnCheckedChangeListener(radioListener_);
			((Button)v.findViewById(R.id.action_go)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Go only confirms the move natively; the action mode stays open.
					GlpJniLib.go(true);
				}
			});
			// The move-selected hint text is registered each time an action mode is created.
			Barnwars.log("Registering for HInt");
			((Barnwars)getActivity()).hintTips.registerForHint(HintTips.HINT_MOVE_SELECTED, getActivity().getString(R.string.tip_move_selected));
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False reports that the menu needed no change.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Any action item ends the mode, which in turn reaches onDestroyActionMode.
			mode.finish();
			mMode = null;
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Cancels the pending native selection whenever the mode closes, whether by back, an
			// item or hideActionMode.
			GlpJniLib.cancel();
			mMode = null;
		}

	}

	private static final int END_TURN_ID = 1;
	
    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
    	// End turn and surrender are shared by modes 101 and 102.
    	final MenuItem.OnMenuItemClickListener endTurnListener = new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				GlpJniLib.endTurn();
				return true;
			}
		};
		final MenuItem.OnMenuItemClickListener surrender = new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				GlpJniLib.surrenderGame();
				return true;
			}
		};
    	
    	Barnwars.log("onCreateOptionsMenu, Mode " + uiMode);
    	// Kept for updateUnitUi and doUpdateObserveUi, which look items up in it later.
    	optionsMenu = menu;
		switch (uiMode) { 
		case 101: 
			inflater.inflate(R.menu.action_in_turn, menu);
			menu.findItem(R.id.end_turn).setOnMenuItemClickListener(endTurnListener);
			menu.findItem(R.id.surrender).setOnMenuItemClickListener(surrender);
			break;
		case 102:
			inflater.inflate(R.menu.action_select, menu);
			menu.findItem(R.id.end_turn).setOnMenuItemClickListener(endTurnListener);
			menu.findItem(R.id.surrender).setOnMenuItemClickListener(surrender);
			// Refills the unit view from selectedUnit because the rebuilt menu starts empty.
			updateUnitUi();
			break;
		case 104: 
			inflater.inflate(R.menu.action_observe, menu);
			// in observe mode the end turn item resends the move to the opponent
			menu.findItem(R.id.end_turn).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					GlpJniLib.resendUri();
					return true;
				}
			});
			// Shows the last state given to updateObserveUi in the new menu.
			doUpdateObserveUi();
			break;
		} 
    }
}
