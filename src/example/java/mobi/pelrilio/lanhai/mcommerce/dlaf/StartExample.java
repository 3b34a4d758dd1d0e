package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start: the phone's part only. It starts the server's replacement, launches SplashFirst on a
 * phone with a device id, Wi-Fi, storage and a location, builds the service and screens the app asks for,
 * and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class StartExample {

	@Test
	public void start() {
		MainFirst main = Robolectric.buildActivity(MainFirst.class, Phone.firstRun("860000000000001")).setup().get();
		IndexFirst home = (IndexFirst) main.getLocalActivityManager().getActivity("indexfirst");
		System.out.println("== The home screen");
		System.out.println("modules:          " + texts(home.findViewById(R.id.layoutbanner)));
		System.out.println("trade categories: " + texts(home.findViewById(R.id.tradecontainer)));
		System.out.println("text ads:         " + texts(home.findViewById(R.id.vfadv)));
	}

	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).length() > 0 ? ((TextView) view).getText() + " | " : "";
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
		return texts.toString();
	}
}
