/*
 * Shows the stored locations in a list and opens a details screen for a tapped row. onCreateView
 * inflates the layout, finds the views and wires the row click listener. onActivityCreated then
 * records a screen view with the analytics tracker, asks the host activity to use standard action
 * bar navigation, and queries the locations content URI once, binding the result to the adapter
 * only if it has rows. A tapped row's id_location column is passed to LocationDetailsActivity as
 * an intent extra.
 */
package com.telrivik.android.app.locations.list;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.locations.details.LocationDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class LocationsListFragment extends Fragment  implements LoaderManager.LoaderCallbacks<Cursor>, OnDataFailureListener, OnDataReceivedListener<String>{
	private ListView mList;
	private ViewStub mEmptyVS;
	private ViewStub mProgressVS;
	/**
	 * Set only by setAdapter when the query returns rows; otherwise it stays null and the list has
	 * no adapter, so no row can be clicked.
	 */
	private LocationCursorAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_locationlist, container, false);
    
    // createViews must run first, because attachEvents registers its listener on mList.
    createViews(root);
    attachEvents();
    
    return root;
  }
	
  @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    
    Tracker t = App.getGaTracker();
    t.setScreenName("Android: Locations List");
    t.send(new HitBuilders.AppViewBuilder().build());
    
    ((MainActivity)getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		setAdapter();
	}

	@Override
  public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

  }

  @Override
  public void onLoaderReset(Loader<Cursor> cursorLoader) {    
  }

	@Override
	public void onFailure(com.telrivik.android.utils.api.Error error) {
		
	}

	@Override
	public void onDataReceived(String data) {
		
	}
	
  private void createViews(View root){
  	mList = (ListView)root.findViewById(R.id.list);
  	mEmptyVS = (ViewStub)root.findViewById(R.id.empty);
  	mProgressVS = (ViewStub)root.findViewById(R.id.progressContainer);
  }
  
  private void attachEvents(){
  	mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), LocationDetailsActivity.class);		
				// The adapter item at the tapped position is cast to a Cursor, and the column
				// index is looked up by name on each click.
				Cursor cursor = (Cursor)mAdapter.getItem(position);
				int id_location = cursor.getInt(cursor.getColumnIndex("id_location"));

				intent.putExtra("com.telrivik.android.oriflameexecutive2015.Location.id_location", id_location);				
				startActivity(intent);
      }
  		
  	});
  }
  
	private boolean setAdapter(){
    // The query runs on the calling thread with no projection, selection or sort order, so every
    // column of every row comes back in the provider's default order.
    Cursor cursor = getActivity().getContentResolver().query(TelrivikContract.LocationsEntry.CONTENT_URI, null, null, null, null);

  	// A null or empty result leaves mAdapter null and returns false; an empty cursor is closed
  	// because no adapter takes it.
  	if(cursor!=null && cursor.getCount()>0){
  		mAdapter = new LocationCursorAdapter(getActivity(), cursor);
  		mList.setAdapter(mAdapter);    
      getLoaderManager().initLoader(0, null, this);
  		
  		return true;
  	}else{
  		if(cursor!=null){
  			cursor.close();
  		}
  		return false;
  	}
  }  
  
}
