package com.telrivik.android.app;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.entities.DrawerItem;
import com.telrivik.android.utils.adpaters.BaseArrayAdapter;

import java.util.ArrayList;

/**
 * The 'DrawerItem' arrayList is composed of classes, these classes corresponds
 * to the screens that will be launched when the user touches an item.
 * 
 */
public class DrawerListAdapter extends BaseArrayAdapter<DrawerItem> {

	public DrawerListAdapter(Context context, ArrayList<DrawerItem> objects) {
		super(context, objects);
	}

	@Override
	protected View newView(ViewGroup pParent, int pType) {
		View lView = getInflater().inflate(R.layout.listitem_drawer, pParent, false);
		// The holder is stored as the tag so that bindView can reuse the looked-up child views.
		if (lView != null) {
			lView.setTag(new Holder(lView));
		}
		return lView;
	}

	class Holder {
		ImageView icon;
		TextView label;

		public Holder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.drawerItemIcon);
			label = (TextView) convertView.findViewById(R.id.drawerItemLabel);

		}
	}

	@Override
	protected void bindView(View pView, DrawerItem pItem) {
		Holder holder = (Holder) pView.getTag();

		// The icon resource has to be loaded as a drawable and then colorized
		// into our primary color (or the favorites color)
		Drawable currentIconDrawable = getContext().getResources().getDrawable(pItem.getIconResource());

		int color;
		// The favorites item is recognised only by its localized title.
		if (pItem.getTitle().equals(getContext().getString(R.string.c_favorites))) {
			color = getContext().getResources().getColor(R.color.c_favorite);
		} else {
			color = getContext().getResources().getColor(R.color.c_first_color);
		}

		// The integer division happens before the float conversion. For 0x330000 it gives 3342336
		// / 65535 = 51, which is the red byte as 0-255.
		float red = (0xFF0000 & color) / 0xFFFF;
		// For 0x6600 this gives 26112 / 255 = 102. A full 0xFF00 gives 256, and the filter clamps
		// that to 255.
		float green = (0xFF00 & color) / 0xFF;
		float blue = (0xFF & color);
		float alpha = 1;

		// All multipliers are zero, so every pixel takes the fixed red, green and blue offsets.
		// Alpha is the only input kept, so the icon keeps its shape. The offsets are on the 0-255
		// scale.
		float[] colorMatrix = { 0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0, 0, blue, 0, 0, 0, alpha, 0 };

		ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		currentIconDrawable.setColorFilter(colorFilter);

		holder.icon.setImageDrawable(currentIconDrawable);

		holder.label.setText(pItem.getTitle());
	}

}
