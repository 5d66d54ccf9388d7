/*
 * Binds a list of titles to the spinner, with one layout for the closed spinner and another for
 * each drop-down row.
 */
package com.telrivik.android.app.favorites;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telrivik.android.R;

import java.util.ArrayList;

/**
 * Action bar list of the favourite kinds (events, speakers), one title per entry.
 */
public class FavoritesSpinnerAdapter extends ArrayAdapter<String> {

	public FavoritesSpinnerAdapter(Context context, ArrayList<String> items) {
		super(context, R.layout.spinner_favorites, items);
		setDropDownViewResource(R.layout.listitem_favorites_spinner);
	}
}
