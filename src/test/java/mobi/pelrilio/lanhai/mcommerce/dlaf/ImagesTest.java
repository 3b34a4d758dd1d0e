/*
 * Checks how list and gallery images reach the screen and the card directory named dlaf: a
 * downloaded image is stored under a name built from its width, height and file name and shown at
 * that width, while a lost or absent image leaves the default drawable in place. Widths are read
 * from the bitmaps behind view backgrounds, and defaults from the resource id Robolectric records
 * for a background. One test holds async tasks back in a list to replay a row reused before its
 * earlier image arrives; another installs a ResponseCache whose answer breaks off midway, to check
 * that no partial file is left on the card.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncGetImg;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncGetImgFromSdcard;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncImageLoader;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** List images come from the image server into the card and show; the home's ads come from the card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ImagesTest {

	/**
	 * Width of the bitmap behind the view's background, or -1 when the background is not a
	 * BitmapDrawable or holds no bitmap, so a wait on it simply stays false until a real image is
	 * set.
	 */
	private static int width(View view) {
		Drawable d = view.getBackground();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static boolean isDefault(View view) {
		// True when the background was created from the list's default image resource, as recorded
		// by Robolectric's drawable shadow.
		return shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.member_list_first_item_defaultimg;
	}

	@Test
	public void imagesComeFromTheServerIntoTheCardOrShowTheDefault() {
		Phone.firstRun("860000000000020");
		IndexFirst home = Phone.show(IndexFirst.class, null);
		Gallery ads = home.findViewById(R.id.galleryFlow);
		// The home is shown with no intent after the first run; its first gallery image must reach
		// 320 pixels wide, the ad width.
		Phone.waitUntil(() -> ads.getChildCount() > 0 && width(ads.getChildAt(0).findViewById(R.id.advimg)) == 320);

		HotFirst hot = Phone.show(HotFirst.class, null);
		ListView list = hot.findViewById(R.id.lvcompany);
		// Six entries are the first page of five members plus the footer at position 5; clicking
		// the footer loads page 2, after which the count is eleven.
		Phone.waitUntil(() -> list.getCount() == 6);
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		// page 2 (ishot order): 62 (its image lost on the server), 55, 56, 57 (no picture), 59
		Phone.waitUntil(() -> list.getCount() == 11 && list.getChildCount() >= 10
				&& width(list.getChildAt(6).findViewById(R.id.companylogo)) == 75);
		// Card files are named width_height_name, e.g. the 75 by 56 logo of m55.jpg becomes
		// 75_56_m55.jpg.
		File card = CustomFunction.createDirectory(hot, "dlaf");
		assertTrue(new File(card, "75_56_m55.jpg").isFile());
		assertEquals(75, width(list.getChildAt(0).findViewById(R.id.companylogo)));
		// Row 5 is the first of page 2, member 62 whose image is lost on the server: it keeps the
		// default and no file is written for it; row 8 is member 57, which has no picture.
		assertTrue(isDefault(list.getChildAt(5).findViewById(R.id.companylogo)));
		assertFalse(new File(card, "75_56_m62.jpg").exists());
		assertTrue(isDefault(list.getChildAt(8).findViewById(R.id.companylogo)));
	}

	@Test
	public void aCacheEntryWithoutItsImageLoadsItAgainFromTheCardOrTheServer() {
		Phone.firstRun("860000000000021");
		// Finds the ad file the first run saved under the prefix 320_135_ and drops those eight
		// characters to get the image name the cache is keyed by.
		String ad = CustomFunction.createDirectory(Phone.app(), "dlaf").list((dir, name) -> name.startsWith("320_135_"))[0].substring(8);
		// entries the collector cleared, or that a failed first load left empty
		HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
		// Both keys map to soft references holding null, so each loader must treat the entry as
		// empty rather than as a hit.
		cache.put(ad, new SoftReference<Drawable>(null));
		cache.put("m55.jpg", new SoftReference<Drawable>(null));
		ImageView fromCard = new ImageView(Phone.app()), fromServer = new ImageView(Phone.app());
		// The card loader takes width and height before the default resource, the server loader
		// after it; the ad is loaded from the card at 320 wide and m55.jpg from the server at 75.
		new AsyncGetImgFromSdcard(Phone.app(), fromCard, cache, 320, 135, R.drawable.member_list_first_item_defaultimg).execute(ad);
		new AsyncGetImg(Phone.app(), fromServer, cache, R.drawable.member_list_first_item_defaultimg, 75, 56).execute("m55.jpg");
		Phone.settle();
		assertEquals(320, width(fromCard));
		assertEquals(75, width(fromServer));
	}

	@Test
	public void aRowReusedForAnItemWithoutPictureKeepsTheDefaultWhenTheEarlierImageArrives() {
		Phone.firstRun("860000000000022");
		List<Runnable> held = new ArrayList<Runnable>();
		// Every async task goes into held instead of running, so the test decides when each runs.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// the first row's image is still on the way when the row is reused for one without picture:
		// member 60 in category 301, product 2017 in category 311, the top category 305
		Object[][] screens = { { memberListFirst.class, "301", R.id.lvcompany, R.id.companylogo, 3, R.drawable.member_list_first_item_defaultimg },
				{ ProductListFirst.class, "311", R.id.lvproducts, R.id.productimg, 4, R.drawable.member_list_first_item_defaultimg },
				{ memberFirst.class, "0", R.id.lvcategory, R.id.cateimg, 4, R.drawable.member_first_item_defaultimg } };
		// Each entry: screen class, link extra, list id, image view id, position of the item
		// without picture, and the default resource that row must end with.
		for (Object[] screen : screens) {
			Class<? extends Activity> cls = (Class<? extends Activity>) screen[0];
			Intent intent = new Intent(Phone.app(), cls).putExtra("title", "x").putExtra("link", (String) screen[1]);
			ListView list = Phone.show(cls, intent).findViewById((Integer) screen[2]);
			// Runs the first held task, the page load, and idles the main looper so its result
			// reaches the list.
			held.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
			// Rebinds the first row's view to the item without picture while that row's image task
			// is still held.
			list.getAdapter().getView((Integer) screen[4], list.getChildAt(0), list);
			// Then every remaining task, the late image load among them, is run; the row must
			// still show the default, not the earlier item's image.
			while (!held.isEmpty()) {
				held.remove(0).run();
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The failure message is the screen's class name, so a failing case points to its
			// screen.
			assertEquals(cls.getName(), screen[5], shadowOf(list.getChildAt(0).findViewById((Integer) screen[3]).getBackground()).getCreatedFromResId());
		}
	}

	/** The image server's answer for m56.jpg: 200, then the connection drops after its first bytes. */
	private static class BrokenDownload extends ResponseCache {
		@Override
		public CacheResponse get(URI uri, String method, Map<String, List<String>> requestHeaders) {
			// Answers only paths ending in /m56.jpg; any other request gets null and goes to the
			// server as usual.
			return !uri.getPath().endsWith("/m56.jpg") ? null : new CacheResponse() {
				@Override
				public Map<String, List<String>> getHeaders() {
					// The null key carries the status line, and the announced length is 4096 bytes
					// although only 1500 arrive.
					Map<String, List<String>> headers = new HashMap<String, List<String>>();
					headers.put(null, List.of("HTTP/1.1 200 OK"));
					headers.put("Content-Length", List.of("4096"));
					return headers;
				}

				@Override
				public InputStream getBody() {
					return new InputStream() {
						// Serves 1500 zero bytes, then every further read throws, so a reader
						// meets a failure mid-body rather than end of stream.
						private int left = 1500;

						@Override
						public int read() throws IOException {
							if (left-- > 0)
								return 0;
							throw new IOException("connection reset");
						}
					};
				}
			};
		}

		@Override
		public CacheRequest put(URI uri, URLConnection connection) {
			// Storing nothing keeps each request for m56.jpg meeting the same broken answer.
			return null;
		}
	}

	@Test
	public void aDownloadBrokenMidwayLeavesNoPartFileOnTheCard() {
		Phone.firstRun("860000000000023");
		File card = CustomFunction.createDirectory(Phone.app(), "dlaf");
		// The default ResponseCache is process-wide, so it is set back to null in finally.
		ResponseCache.setDefault(new BrokenDownload());
		try {
			try {
				// downloadImages may throw on the broken body; only the card's contents afterwards
				// are checked.
				CustomFunction.downloadImages(Phone.app(), "/", "m56.jpg", 75, 56);
			} catch (Exception e) {
				// the sync that asked for it goes on without it
			}
			// Three paths are tried in turn, the sync download, AsyncImageLoader and AsyncGetImg,
			// and after each no file ending in m56.jpg may remain.
			assertEquals(0, card.list((dir, name) -> name.endsWith("m56.jpg")).length);
			new AsyncImageLoader(Phone.app(), 75, 56).loadDrawable("m56.jpg", (drawable, url) -> {
			});
			Phone.settle();
			assertEquals(0, card.list((dir, name) -> name.endsWith("m56.jpg")).length);
			new AsyncGetImg(Phone.app(), new ImageView(Phone.app()), new HashMap<String, SoftReference<Drawable>>(),
					R.drawable.member_list_first_item_defaultimg, 75, 56).execute("m56.jpg");
			Phone.settle();
			assertEquals(0, card.list((dir, name) -> name.endsWith("m56.jpg")).length);
		} finally {
			ResponseCache.setDefault(null);
		}
	}
}
