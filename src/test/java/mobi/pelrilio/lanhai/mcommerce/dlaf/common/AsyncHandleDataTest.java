/*
 * Feeds AsyncHandleData hand-made server answers by calling onPostExecute directly, so no request
 * is made. Each answer is a one-item channel whose systemMessage carries either an error flag, the
 * server failure text or the no-data text. The anonymous callback appends one word per call into
 * calls, so an assert on that string checks which callbacks ran and in what order.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** AsyncHandleData's answers: each error flag and the server's failure token reach the user, and an empty answer. */
@RunWith(RobolectricTestRunner.class)
public class AsyncHandleDataTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so calls starts empty in each test but collects
	 * across every answer within one.
	 */
	private final StringBuilder calls = new StringBuilder();

	private void answer(String message, boolean foreground) {
		DataHandlerCallBack callBack = new DataHandlerCallBack() {
			public void handleData(String delete, int nowPage, int singlePage, int allCount, List<HashMap<String, String>> list) {
				calls.append("data ");
			}

			public void handleEmptyData() {
				calls.append("empty ");
			}

			public void initProgressBar() {
			}

			public void hideProgressBar() {
				calls.append("hide ");
			}
		};
		// The last argument chooses foreground or background; the null arguments are not used by
		// these answers.
		new AsyncHandleData(context, "/modulelist", callBack, null, null, null, foreground).onPostExecute(String.format(
				"<channel runtime=\"0\" allcount=\"1\" singlepage=\"10\" nowpage=\"1\" titlekey=\"\" limit=\"\">"
						+ "<item><systemMessage>%s</systemMessage></item></channel>", message));
	}

	@Test
	public void errorsToastInTheForegroundOnly() {
		// Each flag comes from setExceptionFlag for one exception type and lines up by index with
		// the expected string in texts.
		int[] flags = { CustomFunction.setExceptionFlag(new ClientProtocolException()),
				CustomFunction.setExceptionFlag(new IOException()), CustomFunction.setExceptionFlag(new RuntimeException()),
				CustomFunction.setExceptionFlag(new UnknownHostException()),
				CustomFunction.setExceptionFlag(new SocketTimeoutException()), CustomFunction.DISCONNECTION_FLAG };
		int[] texts = { R.string.dataaccess_clientprotocol_error, R.string.dataaccess_io_err, R.string.dataaccess_error,
				R.string.dataaccess_server_unknownHostException, R.string.dataaccess_socket_timeout_exception,
				R.string.disconnection_msg };
		for (int i = 0; i < flags.length; i++) {
			ShadowToast.reset();
			answer(String.valueOf(flags[i]), true);
			assertEquals(context.getString(texts[i]), ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			// The same flag answered in the background must leave no toast.
			answer(String.valueOf(flags[i]), false);
			assertNull(ShadowToast.getTextOfLatestToast());
		}
		// Only the mapping is checked for ConnectTimeoutException; no toast text is asserted for
		// it.
		assertEquals(CustomFunction.CONNECTION_TIMEOUT_EXCEPTION,
				CustomFunction.setExceptionFlag(new ConnectTimeoutException()));

		answer(context.getString(R.string.server_exception_msg), true);
		assertEquals(context.getString(R.string.server_remote_exception), ShadowToast.getTextOfLatestToast());
		// 13 hides: 6 flags × 2 modes + 1 server failure. Every error answer hides the progress
		// bar, in either mode, and none reaches handleData.
		assertEquals("hide hide hide hide hide hide hide hide hide hide hide hide hide ", calls.toString());
	}

	@Test
	public void noDataCallsHandleEmptyData() {
		ShadowToast.reset();
		// The no-data text goes to handleEmptyData alone, with no hide call and no toast.
		answer(context.getString(R.string.no_data_msg), true);
		assertEquals("empty ", calls.toString());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
