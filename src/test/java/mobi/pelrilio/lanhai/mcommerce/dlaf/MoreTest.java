/*
 * Opens the More tab of the main screen and exercises its about-us page, update check and feedback
 * form. The about page's URL is fetched over HTTP to check its content; the update check runs
 * twice, first offering a download dialog and then, after the installed versionName is raised to
 * 1.1, toasting that the app is newest. Feedback is refused when empty, and a filled form must add
 * exactly one message with the typed fields to what StubServer recorded.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** More's about us, update check and feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class MoreTest {

	/** Runs the app and opens the More tab. */
	private static MoreFirst more(String device) {
		MainFirst main = Phone.show(MainFirst.class, Phone.firstRun(device));
		GridView bar = main.findViewById(R.id.gvMenuBar);
		// Cell 4 of the menu bar is More; MoreFirst is then looked up in MainFirst's
		// LocalActivityManager by its id.
		bar.performItemClick(bar.getAdapter().getView(4, null, bar), 4, 4);
		return (MoreFirst) main.getLocalActivityManager().getActivity("morefirst");
	}

	@Test
	public void aboutUsLoadsTheCompanyPage() throws Exception {
		more("860000000000081").findViewById(R.id.layaboutus).performClick();
		MoreAboutUsFirst about = Phone.show(MoreAboutUsFirst.class, Phone.waitForStart(MoreAboutUsFirst.class));
		String url = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
		// The URL the WebView was last given is fetched directly, and the page must answer 200 and
		// contain the platform's self-description.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		try (InputStream in = page.getInputStream()) {
			assertTrue(url, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("大连商务导购是大连本地的商务信息平台"));
		}
	}

	@Test
	public void checkUpdateOffersTheNewerVersionElseToastsNewest() {
		MoreFirst more = more("860000000000082");
		View loading = more.findViewById(R.id.initloading);
		Phone.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // MainFirst's own check at start
		// Clears MainFirst's start-up dialog so the wait below can only be met by the dialog this
		// click opens.
		ShadowAlertDialog.reset();
		more.findViewById(R.id.laycheckupdate).performClick();
		// The loading view shows while the check runs and is hidden once the dialog is up.
		assertEquals(View.VISIBLE, loading.getVisibility());
		Phone.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(View.GONE, loading.getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.more_first_checkupdate_new_msg), shadowOf(dialog).getMessage());
		// Accepting asks to view the apk's URL on the local server; the looper is idled so the
		// click's work runs before the started intent is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:18765/dlaf/download/app.apk", download.getDataString());

		// With the installed versionName at 1.1 the check finds nothing newer: a toast appears and
		// no dialog opens.
		shadowOf(Phone.app().getPackageManager()).getInternalMutablePackageInfo(Phone.app().getPackageName()).versionName = "1.1";
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		more.findViewById(R.id.laycheckupdate).performClick();
		Phone.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(more.getString(R.string.more_first_checkupdate_newest_msg), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void feedbackSendsWhatWasTyped() {
		more("860000000000083").findViewById(R.id.layfeedback).performClick();
		MoreFeedbackFirst feedback = Phone.show(MoreFeedbackFirst.class, Phone.waitForStart(MoreFeedbackFirst.class));
		// Counts the messages already on StubServer, so the one from this submit is found by
		// index.
		int sent = StubServer.messages().size();
		// Empty content is refused with the content-empty toast.
		feedback.findViewById(R.id.btnsubmit).performClick();
		assertEquals(feedback.getString(R.string.more_feedback_first_content_empty_msg), ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.etcontent)).setText("希望增加水产价格走势");
		((EditText) feedback.findViewById(R.id.etname)).setText("刘洋");
		((EditText) feedback.findViewById(R.id.etcontact)).setText("13900000000");
		feedback.findViewById(R.id.btnsubmit).performClick();
		String ok = feedback.getString(R.string.more_feedback_first_button_ok);
		// Waits for the ok toast, then expects exactly one new message holding the feedback title,
		// category -2 and the three typed values.
		Phone.waitUntil(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> messages = StubServer.messages();
		assertEquals(sent + 1, messages.size());
		assertEquals(Map.of("title", feedback.getString(R.string.more_first_feedback), "category", "-2",
				"content", "希望增加水产价格走势", "person", "刘洋", "telephone", "13900000000"), messages.get(sent));
	}
}
