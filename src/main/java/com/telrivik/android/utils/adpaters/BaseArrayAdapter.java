/*
 * Generic base for list adapters backed by an ArrayList. getView calls the subclass's newView only
 * when no recycled view is given, then always binds the item at that position. The list is held by
 * reference, so a caller who changes it must call notifyDataSetChanged.
 */
package com.telrivik.android.utils.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over an ArrayList that splits view handling in two: subclasses create a row in newView
 * and fill it in bindView. Recycled rows skip newView and are only bound again.
 */
public abstract class BaseArrayAdapter<T> extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<T> mObjects;

	public BaseArrayAdapter(Context context, ArrayList<T> objects) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mObjects = objects;
	}

	/**
	 * pType comes from getItemViewType. That is 0 unless the subclass overrides it together with
	 * getViewTypeCount.
	 */
	protected abstract View newView(ViewGroup pParent, int pType);

	protected abstract void bindView(View pView, T pItem);

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A recycled view skips creation and is only rebound below, so bindView must set every
			// view it touches.
			view = newView(parent, getItemViewType(position));
		}
		bindView(view, getItem(position));
		return view;
	}

	public LayoutInflater getInflater() {
		return mInflater;
	}

	public Context getContext() {
		return mContext;
	}
}
