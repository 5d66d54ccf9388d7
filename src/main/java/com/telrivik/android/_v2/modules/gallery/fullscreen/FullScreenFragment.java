/*
 * Shows one image given by URL. The URL travels in the fragment arguments, so it is still there
 * when the system recreates the fragment from saved state.
 */
package com.telrivik.android._v2.modules.gallery.fullscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;

/**
 * One page of FullScreenActivity: shows a single image at full size.
 */
public class FullScreenFragment extends Fragment {

	private static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";

	/**
	 * Use this factory instead of the constructor: onCreateView reads the URL from the arguments,
	 * and only this method sets them.
	 */
	public static FullScreenFragment create(String imageUrl) {
		FullScreenFragment fragment = new FullScreenFragment();
		Bundle args = new Bundle();
		args.putString(KEY_IMAGE_URL, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = (ImageView) inflater.inflate(R.layout.fragment_fullscreen, container, false);

		AssetsLoader.getImageLoader(getActivity()).DisplayImage(getArguments().getString(KEY_IMAGE_URL), image);

		return image;
	}
}
