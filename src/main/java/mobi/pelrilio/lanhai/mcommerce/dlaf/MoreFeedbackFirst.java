/*
 * Collects feedback text, a name and a contact, and sends them to "/itemedit/message" through
 * AsyncHandleData. onClick allows the send only when the trimmed feedback text is non-empty; name
 * and contact may be empty. The callback shows the loading layout at the start and hides it on
 * empty data or when asked to hide. It shows a success or failure toast based on the "return"
 * field of the first result row.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;

/**
 * 功 能:意见反馈
 * 类 名: MoreFeedbackFirst
 */
public class MoreFeedbackFirst extends Activity implements View.OnClickListener {
	private final static String TAG = "MoreFeedbackFirst"; // 用于调试
	/* 顶部菜单 */
	private Button btnleft = null; // 返回设置
	private TextView tvtitle = null;// 标题
	/* 主对象 */
	private EditText etcontent = null; // 反馈意见编辑框
	private EditText etname = null; // 姓名编辑框
	private EditText etcontact = null; // 联系编辑框
	private Button btnsubmit = null; // 提交
	/* 框架对象 */
	private LinearLayout initloading = null; // 锁屏加载进度条
	
	/**
	 * The parameters are a fixed title from resources, category "-2", and the three user values
	 * under "content", "person" and "telephone". A new AsyncHandleData is created and executed on
	 * each call.
	 */
	private void saveFeedback(Context context, String content, String name, String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("title", context.getString(R.string.more_first_feedback));
		params.put("category", "-2");
		params.put("content", content);
		params.put("person", name);
		params.put("telephone", mobile);
		new AsyncHandleData(
				context,// Context
				"/itemedit/message",// 请求网址
				new DataHandlerCallBack() {
					@Override
					public void initProgressBar() {
						if (initloading != null) {
							if (initloading.getVisibility() != View.VISIBLE) {
								initloading.setVisibility(View.VISIBLE);
							}
						}
					}
					@Override
					public void handleEmptyData() {
						if (initloading != null) {
							if (initloading.getVisibility() != View.GONE) {
								initloading.setVisibility(View.GONE);
							}
						}
					}
					@Override
					public void handleData(String delete, int nowPage, int singlePage, int allCount, List<HashMap<String, String>> datalist) {
						try {
							// Only the first row is read. A trimmed "success" gives the OK toast,
							// and any other value gives the failure toast. An empty row map shows
							// no toast. A null or empty list, or a row without "return", throws
							// here; the exception is printed and no toast appears.
							HashMap<String, String> map = datalist.get(0);
							if (map != null && !map.isEmpty()) {
								if (map.get("return").trim().equals("success")) {
									CustomFunction.CustomToast(
											context,
											context.getString(R.string.more_feedback_first_button_ok),
											Toast.LENGTH_SHORT).show();
								} else {
									CustomFunction.CustomToast(
											context,
											context.getString(R.string.more_feedback_first_button_fail),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							System.out.println(String.format("%s:%s:%s---->%s", TAG, "saveFeedback", "handleData", e.getMessage()));
						} finally {
							// The list is cleared after every attempt, whether or not a toast
							// appeared.
							if (datalist != null && !datalist.isEmpty()) {
								datalist.clear();
							}
						}
					}
					@Override
					public void hideProgressBar() {
						if (initloading != null) {
							if (initloading.getVisibility() != View.GONE) {
								initloading.setVisibility(View.GONE);
							}
						}
					}
				},
				null,
				null,
				null,
				true
				).execute(params);
	}
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		/* 获取控件实例、设置默认属性 */
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.more_first_feedback));
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		/* 主对象 */
		etcontent = (EditText) findViewById(R.id.etcontent);
		etname = (EditText) findViewById(R.id.etname);
		etcontact = (EditText) findViewById(R.id.etcontact);
		btnsubmit = (Button) findViewById(R.id.btnsubmit);
		btnsubmit.setOnClickListener(this);
		/* 框架对象 */
		initloading = (LinearLayout) findViewById(R.id.initloading);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft:
			finish();
			break;
		case R.id.btnsubmit:
			// Every field is trimmed, so feedback of only spaces counts as empty and nothing is
			// sent.
			String content = etcontent.getText().toString().trim();
			String name = etname.getText().toString().trim();
			String contact = etcontact.getText().toString().trim();
			if (content.equals("")) {
				/* 为空提示消息 */
				CustomFunction.CustomToast(
						getApplicationContext(),
						getString(R.string.more_feedback_first_content_empty_msg),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The application context is passed, so the callback's toasts and resource lookups use
			// it rather than this activity.
			saveFeedback(getApplicationContext(), content, name, contact);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_feedback_first);
		setUpViews();
	}
}
