/*
 * Starts HomeActivity2 against a NewsServer it starts itself and waits for the home screen to
 * fill. It then prints the subscription names and the carousel title, and draws the whole window
 * into target/home.png. Robolectric runs it with native graphics so that the drawing produces real
 * pixels. The finally block recycles the shared NetConnection and stops the server whether or not
 * the steps succeed.
 */
package com.sohu.newsclientChangshaNews;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.sohu.newsclientChangshaNews.net.NetConnection;
import com.sohu.newsclientChangshaNews.nui.HomeActivity2;
import com.sohu.newsclientChangshaNews.nui.MySubscribe;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.NewsServer;

/**
 * Starts the app the way Android does, through its launcher activity, against the stand-in news
 * server; prints what the home screen shows and writes target/home.png. Not a test: run it with
 * mvn test -Dtest=HomeLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeLauncher {
	@Test
	public void start() throws Exception {
		NewsServer server = new NewsServer().start();
		try {
			HomeActivity2 home = Robolectric.buildActivity(HomeActivity2.class).setup().get();
			ListView list = home.findViewById(R.id.listSubList);
			TextView title = ((View) ((ViewSwitcher) home.findViewById(R.id.viewSwitcherHome)).getCurrentView())
					.findViewById(R.id.txtHomeBgTitle);
			// Polls for up to 30 seconds, idling the main looper so that posted results run, until
			// the list has more than two rows and the carousel title is non-empty.
			long end = System.currentTimeMillis() + 30000;
			while ((list.getCount() <= 2 || title.getText().length() == 0) && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			Thread.sleep(3000);// the icons and the carousel's pictures
			shadowOf(Looper.getMainLooper()).idle();
			// Only rows that are MySubscribe are printed; other adapter items are skipped.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof MySubscribe) {
					System.out.println("subscription: " + ((MySubscribe) item).getPubName());
				}
			}
			System.out.println("carousel: " + title.getText());
			View window = home.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size at 32 bits per pixel, so it captures
			// the full window. PNG is lossless, so the quality argument of 100 does not change the
			// output.
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			File png = new File("target/home.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen: " + png.getPath());
		} finally {
			NetConnection.getInstance().recycle();
			server.stop();
		}
	}
}
