/*
 * Keeps one text per hint id and shows it in a dialog on request. Screens register texts with
 * registerForHint, registering again replaces the text, and unregister drops it; show does nothing
 * for an id with no text. The dialog's disable button turns hints off through
 * GlpJniLib.disableHints, and OK only closes it.
 */
package com.elberix.Barnwars;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.TreeMap;

public class HintTips {
	private static String TAG = "CvSjava";
	
	/**
	 * Hint id to text, at most one text per id.
	 */
	private TreeMap<Integer, String> texts_;
	private Barnwars bw_;
	

	public static final int HINT_START = 0;
	public static final int HINT_FOCUS_ON_TEAM = 1;
	public static final int HINT_MOVE_SELECTED = 2;
	public static final int HINT_ENEMY_SPOTTED = 3;
	public static final int HINT_CAPTURED_FLAG = 4;
	public static final int HINT_RECAPTURED_FLAG = 5;

	
	HintTips(Barnwars bw) {
		texts_ = new TreeMap<Integer, String>();
		bw_ = bw;
	}
	
	public void show(int hint) {
		View v;
		Barnwars.log("Showing hint " + hint);
		String text = texts_.get(hint);
		if(text != null){
			v = bw_.getLayoutInflater().inflate(R.layout.hint_dialog, null);
			((TextView)v.findViewById(android.R.id.text1)).setText(text);
			((Button)v.findViewById(R.id.disable_hints)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GlpJniLib.disableHints();
				}
			});
				
			AlertDialog dialog = new AlertDialog.Builder(bw_)
			.setTitle(bw_.getString(R.string.hint_tips))
			.setView(v)
			.setInverseBackgroundForced(true)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();
			dialog.show();
		}
	}
	
	public void registerForHint(int hint, String text) {
		Barnwars.log("Registering hint " + hint);
		texts_.put(hint, text);
	}
	
	public void unregister(int hint) {
		texts_.remove(hint);
	}

}
