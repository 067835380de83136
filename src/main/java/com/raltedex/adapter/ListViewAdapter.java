/*
 * Shows each ListViewIndex as a row with an image loaded through AsyncImageLoader, a
 * "name/vice_name" heading, a description and hot/new badges. The image view is tagged with a
 * string built from the row position. When a load finishes, the callback searches the ListView for
 * that tag, so the image lands only on a row still showing that position. The view fields are
 * reassigned on every getView call and hold only the last row bound.
 */
package com.raltedex.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.entity.ListViewIndex;
import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;

import java.util.List;

public class ListViewAdapter extends ArrayAdapter {

	/**
	 * The same list that is handed to the superclass; getView reads rows from it by position.
	 */
	private List<ListViewIndex> items;

	private LayoutInflater inflater;

	private TextView textViewTop;

	private TextView textViewBottom;

	private ImageView is_new;

	private ImageView is_hot;

	private ImageView imageView;

	/**
	 * One loader per adapter, created in the constructor and shared by every row.
	 */
	private AsyncImageLoader asyncImageLoader;

	/**
	 * Kept so the loader callback can find the current image view by its tag after rows have been
	 * recycled.
	 */
	private ListView listView;
	
	private Activity activity;

	public ListViewAdapter(Activity activity, List<ListViewIndex> items,
			ListView listView) {
		super(activity, 0, items);

		this.listView = listView;
		this.activity = activity;
		this.items = items;
		asyncImageLoader = new AsyncImageLoader(activity);
	}


	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		if (rowView == null) {
			inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.buttononelist, null);

		}
		ListViewIndex listViewIndex = items.get(position);

		imageView = (ImageView) rowView.findViewById(R.id.imageView);
		String img = listViewIndex.getImg();

		// For example, position 3 gives "ListView_imageView3"; a recycled row is retagged, so a
		// late result for its old position finds no view.
		String imageWithTag = "ListView_imageView" + String.valueOf(position);
		imageView.setTag(imageWithTag);
		Drawable imageDrawableCache = asyncImageLoader.loadDrawable(
				imageWithTag, img, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageWithTag) {
						ImageView imageViewByTAG = (ImageView) listView
								.findViewWithTag(imageWithTag);
						// findViewWithTag returns null once no row carries the tag, and the image
						// is then dropped instead of landing on the wrong row.
						if (imageViewByTAG != null && imageDrawable != null) {
							imageViewByTAG.setImageDrawable(imageDrawable);
						}
					}
				});

		// A non-null return is a cached image, shown at once. Otherwise the row is cleared and
		// the callback sets it later.
		if (imageDrawableCache != null) {
			imageView.setImageDrawable(imageDrawableCache);
		} else {
			imageView.setImageDrawable(null);
		}

		textViewTop = (TextView) rowView.findViewById(R.id.textViewTop);
		// For example, name "A" and vice_name "B" show as "A/B".
		textViewTop
				.setText(listViewIndex.getName() + "/" + listViewIndex.getVice_name());

		textViewBottom = (TextView) rowView.findViewById(R.id.textViewBottom);
		textViewBottom.setText(listViewIndex.getDesc());

		is_hot = (ImageView) rowView.findViewById(R.id.is_hot);
		is_new = (ImageView) rowView.findViewById(R.id.is_new);
		// When both flags are 1, only the hot badge shows: is_hot 1 with is_new 1 shows hot alone,
		// while is_hot 0 with is_new 1 shows new alone.
		if (listViewIndex.getIs_hot() == 1 && listViewIndex.getIs_new() == 1) {
			is_hot.setVisibility(View.VISIBLE);
			is_new.setVisibility(View.GONE);
		} else {
			if (listViewIndex.getIs_hot() == 1)
				is_hot.setVisibility(View.VISIBLE);
			else
				is_hot.setVisibility(View.GONE);

			if (listViewIndex.getIs_new() == 1)
				is_new.setVisibility(View.VISIBLE);
			else
				is_new.setVisibility(View.GONE);
		}

		return rowView;
	}
}
