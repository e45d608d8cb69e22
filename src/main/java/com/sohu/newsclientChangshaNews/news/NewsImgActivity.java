/*
 * Shows one image from the imgUrl extra together with its title. Links starting with http are
 * requested as type 3 and delivered to the listener callbacks; other values are decoded from local
 * files. Both paths end in showImage.
 */
package com.sohu.newsclientChangshaNews.news;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.Utility2_1;
import com.sohu.newsclientChangshaNews.net.BaseEntity;
import com.sohu.newsclientChangshaNews.net.IEventListener;

/**
 * 查看新闻中的一张图片：网络图片或本地文件
 */
public class NewsImgActivity extends Activity implements IEventListener {
	private ImageView imgZoom = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_imgzoom);
		imgZoom = (ImageView) findViewById(R.id.imgZoom);
		((TextView) findViewById(R.id.txtImgTitle)).setText(getIntent().getStringExtra("imgTitle"));
		String url = getIntent().getStringExtra("imgUrl");
		// Only URLs starting with "http" go to the network; a null extra shows nothing and leaves
		// the loading view up.
		if (url != null && url.startsWith("http")) {
			Utility2_1.getNetData(this, url, 3, "-1");
		} else if (url != null) {
			showImage(BitmapFactory.decodeFile(url.replaceFirst("^file://", "")));
		}
	}

	private void showImage(Bitmap bitmap) {
		// The loading view is hidden on success and failure alike; a null bitmap shows a toast
		// instead.
		findViewById(R.id.fullscreen_loading).setVisibility(View.GONE);
		if (bitmap == null) {
			Toast.makeText(this, getString(R.string.getImgFailed), Toast.LENGTH_SHORT).show();
		} else {
			imgZoom.setImageBitmap(bitmap);
		}
	}

	public void onDataReady(BaseEntity entity) {
		// Image requests carry byte-array data.
		byte[] data = (byte[]) entity.getObject();
		showImage(BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	public void onDataError(BaseEntity entity) {
		showImage(null);
	}

	public void onProgress(BaseEntity entity) {
	}
}
