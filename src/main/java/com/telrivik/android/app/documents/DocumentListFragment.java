/*
 * Fills a list from the documents table through one CursorLoader. SimpleCursorAdapter binds each
 * row's NAME column to the single text view of the platform list item. A tap reads that row's
 * DOC_URL and starts an ACTION_VIEW intent for it.
 */
package com.telrivik.android.app.documents;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;

/**
 * Lists the stored documents by name. Tapping one hands its document_url to whatever app views
 * it.
 */
public class DocumentListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private ListView mList;
	private SimpleCursorAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_documents, container, false);

		mList = (ListView) root.findViewById(R.id.documentsList);
		// The adapter starts with no cursor and flags 0, so it neither requeries nor observes
		// changes; the loader delivers new cursors.
		mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
				new String[] { TelrivikContract.DocumentsEntry.NAME }, new int[] { android.R.id.text1 }, 0);
		mList.setAdapter(mAdapter);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem positions the cursor at the tapped row, so the columns read next belong
				// to that document.
				Cursor document = (Cursor) mAdapter.getItem(position);
				String url = document.getString(document.getColumnIndex(TelrivikContract.DocumentsEntry.DOC_URL));
				// The URL is parsed as given; if no installed app can handle the intent,
				// startActivity throws ActivityNotFoundException.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is the only one; initLoader reuses an existing loader and its cursor after a
		// configuration change.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), TelrivikContract.DocumentsEntry.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
}
