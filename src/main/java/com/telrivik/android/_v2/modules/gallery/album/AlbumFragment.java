/*
 * Runs a two-level gallery in a single GridView. Loader LOADER_ALBUMS fills the album adapter from
 * the albums table. Tapping an album stores its id in mIdAlbum and restarts LOADER_PHOTOS, whose
 * query reads that field. When the photo cursor arrives, the grid switches to the photo adapter,
 * and the click listener tells which level is shown by comparing the grid's current adapter.
 */
package com.telrivik.android._v2.modules.gallery.album;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android._v2.modules.gallery.fullscreen.FullScreenActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;

/**
 * Shows the stored albums in a grid. Tapping an album replaces them with its photos' thumbnails,
 * and tapping a thumbnail opens that photo in FullScreenActivity.
 */
public class AlbumFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader ids that onCreateLoader and the other callbacks branch on; any id other than
	 * LOADER_PHOTOS builds the albums query.
	 */
	private static final int LOADER_ALBUMS = 0;
	private static final int LOADER_PHOTOS = 1;

	private GridView mGrid;
	private AlbumCursorAdapter mAlbumAdapter;
	private PhotoCursorAdapter mPhotoAdapter;

	/**
	 * Set on an album tap before LOADER_PHOTOS restarts, because onCreateLoader reads it for the
	 * selection argument.
	 */
	private long mIdAlbum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mGrid = (GridView) inflater.inflate(R.layout.fragment_album, container, false);

		// Both adapters start without a cursor and live as long as the view; only the album
		// adapter is attached until the photos load.
		mAlbumAdapter = new AlbumCursorAdapter(getActivity());
		mPhotoAdapter = new PhotoCursorAdapter(getActivity());
		mGrid.setAdapter(mAlbumAdapter);

		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mGrid.getAdapter() == mAlbumAdapter) {
					Cursor album = (Cursor) mAlbumAdapter.getItem(position);
					mIdAlbum = album.getLong(album.getColumnIndex(TelrivikContract.AlbumsEntry.ID_ALBUM));
					// restartLoader rather than initLoader, so a second album tap drops the
					// previous album's query and runs a new one with the new mIdAlbum.
					getLoaderManager().restartLoader(LOADER_PHOTOS, null, AlbumFragment.this);
				} else {
					// The position is valid in FullScreenActivity because it queries the album's
					// photos the same way.
					Intent intent = new Intent(getActivity(), FullScreenActivity.class);
					intent.putExtra(FullScreenActivity.EXTRA_ID_ALBUM, mIdAlbum);
					intent.putExtra(FullScreenActivity.EXTRA_POSITION, position);
					startActivity(intent);
				}
			}
		});

		return mGrid;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the album loader starts here; the photo loader first starts on an album tap.
		getLoaderManager().initLoader(LOADER_ALBUMS, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id == LOADER_PHOTOS) {
			// The id is bound as a text argument with no wildcard, so LIKE compares the whole
			// value; for example, 7 matches "7" but not "17".
			return new CursorLoader(getActivity(), TelrivikContract.PhotosEntry.CONTENT_URI, null, "id_album LIKE ? ", new String[] { String.valueOf(mIdAlbum) }, null);
		}
		return new CursorLoader(getActivity(), TelrivikContract.AlbumsEntry.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == LOADER_PHOTOS) {
			mPhotoAdapter.swapCursor(data);
			// The grid changes to the photo adapter only when the photo cursor arrives, so the
			// albums stay visible while it loads.
			mGrid.setAdapter(mPhotoAdapter);
		} else {
			mAlbumAdapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == LOADER_PHOTOS) {
			// swapCursor, unlike changeCursor, leaves the old cursor open, because the loader owns
			// and closes it.
			mPhotoAdapter.swapCursor(null);
		} else {
			mAlbumAdapter.swapCursor(null);
		}
	}

	/**
	 * One cell per album: cover image, name and image count.
	 */
	static class AlbumCursorAdapter extends CursorAdapter {

		AlbumCursorAdapter(Context context) {
			// No cursor and flags 0 mean no auto-requery and no content observer; the loader
			// delivers fresh cursors instead.
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.listitem_album, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view.findViewById(R.id.albumName)).setText(cursor.getString(cursor.getColumnIndex(TelrivikContract.AlbumsEntry.NAME)));
			((TextView) view.findViewById(R.id.albumCount)).setText(context.getString(R.string.gallery_image_count, cursor.getString(cursor.getColumnIndex(TelrivikContract.AlbumsEntry.IMAGE_COUNT))));
			// Each bind passes the current row's cover URL, so a recycled cell gets the new
			// album's image.
			AssetsLoader.getImageLoader(context).DisplayImage(cursor.getString(cursor.getColumnIndex(TelrivikContract.AlbumsEntry.IMAGE_URL)), (ImageView) view.findViewById(R.id.albumImage));
		}
	}

	/**
	 * One square thumbnail per photo.
	 */
	static class PhotoCursorAdapter extends CursorAdapter {

		PhotoCursorAdapter(Context context) {
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.listitem_photo, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The whole listitem_photo layout is the ImageView, so the row view is cast directly.
			AssetsLoader.getImageLoader(context).DisplayImage(cursor.getString(cursor.getColumnIndex(TelrivikContract.PhotosEntry.THUMBNAIL_URL)), (ImageView) view);
		}
	}
}
