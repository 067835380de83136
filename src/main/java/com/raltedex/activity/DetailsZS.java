/*
 * Shows one picture from the URL in the img extra and closes when the picture is tapped.
 */
package com.raltedex.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.raltedex.share.gegevip.R;
import com.raltedex.utils.AsyncImageLoader;

public class DetailsZS extends BaseActivity {
	private ImageView detailsImage;
	private AsyncImageLoader asyncImageLoader;
	private String img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_details);
		// A missing img extra throws here, because toString is called on the null result.
		img = getIntent().getSerializableExtra("img").toString();
		detailsImage = (ImageView) findViewById(R.id.detailsImage);
		asyncImageLoader = new AsyncImageLoader(this);
		detailsImage.setOnClickListener(new detailsImageLinstener());
		LoadPicture();
	}

	private void LoadPicture() {
		Drawable cachedImage = asyncImageLoader
				.loadImageFromUrl(img);
		// When the loader returns null, the nopic placeholder is shown instead.
		if (cachedImage == null) {
			detailsImage.setImageResource(R.drawable.nopic);
		} else {
			detailsImage.setImageDrawable(cachedImage);
		}
	}

	class detailsImageLinstener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();

		}
	}
}
