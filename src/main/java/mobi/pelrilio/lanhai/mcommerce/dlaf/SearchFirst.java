/*
 * Search screen where a search type is picked from a popup and then used to open another activity.
 * Tapping the type button loads module rows through CustomFunction.getModuleData and lists their
 * titles in a popup anchored to that button. Picking an entry stores "title#visittitle" in the
 * button's tag, and the search button reads that tag back. The class of the activity started is
 * chosen by name from the visittitle part, and the entered text and title are passed to it.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.DbDataHandleCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.OperateMode;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;

/**
 * 搜索页面 1
 */
public class SearchFirst extends Activity implements OnClickListener {
	private final static String TAG = "SearchFirst";
	// 显示标题
	private TextView showtitle = null;
	// 搜索类型按钮
	private Button btnstype = null;
	// 搜索输入框
	private EditText etsearch = null;
	// 搜索按钮
	private Button btnsearch = null;
	// 列表弹出窗口
	private PopupWindow pw = null;

	/**
	 * 实例化视图
	 */
	private void setUpViews() {
		// 将当前Activity压入栈
		ScreenManager.getScreenManager().pushActivity(SearchFirst.this);
		// 显示标题
		showtitle = (TextView) findViewById(R.id.showtitle);
		// The type button starts with the default label and no tag. A search is refused until a
		// popup entry sets the tag.
		showtitle.setText(getString(R.string.main_first_secondtext));
		// 搜索类型按钮
		btnstype = (Button) findViewById(R.id.btnstype);
		btnstype.setText(getString(R.string.search_default));
		btnstype.setOnClickListener(this);
		// 搜索输入框
		etsearch = (EditText) findViewById(R.id.etsearch);
		// 搜索按钮
		btnsearch = (Button) findViewById(R.id.btnsearch);
		btnsearch.setOnClickListener(this);
	}

	/**
	 * 展示弹出列表
	 * 
	 * @param context
	 * @param v
	 *            点击视图按钮
	 * @param data
	 *            显示的内容
	 */
	private void showPopupWindow(final Context context, View v,
			List<HashMap<String, String>> data) {
		try {
			Display display = CustomFunction.getDisplay(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// The popup is built only when both the display and the inflater are obtained;
			// otherwise the tap does nothing.
			if (display != null && inflater != null) {
				// 一个自定义的布局，作为显示的内容
				ScrollView scrollView = (ScrollView) inflater.inflate(
						R.layout.popwindow_first, null, false);
				LinearLayout container = (LinearLayout) scrollView
						.findViewById(R.id.container);
				// 动态加载显示条目
				for (HashMap<String, String> item : data) {
					LinearLayout ll = (LinearLayout) inflater.inflate(
							R.layout.pop_module_list_first_item, null);
					((TextView) (ll.findViewById(R.id.showtitle)))
							.setText(item.get("title"));
					// Each entry's tag joins its title and visittitle with "#", for example
					// "News#news", so the click handler can split them back.
					ll.setTag(String.format("%s#%s", item.get("title"),
							item.get("visittitle")));
					// 添加点击事件
					ll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if (v.getTag() != null) {
									String[] strings = v.getTag().toString().split("#");
									if (strings != null && strings.length > 1) {
										// The button shows at most the first two characters of the
										// title: "News" shows "Ne", while a one-character title is
										// shown whole because of Math.min.
										btnstype.setText(strings[0].substring(0, Math.min(2, strings[0].length())));
										btnstype.setTag(String.format("%s#%s", strings[0], strings[1]));
									}
								}
								// pw is assigned below, before the popup is shown, so it is set by
								// the time an entry can be clicked.
								pw.dismiss();
							} catch (Exception e) {
								System.out.println(String.format("%s:%s---->%s", TAG, "showPopupWindow:onClick", e.getMessage()));
							}
						}
					});
					container.addView(ll);
				}
				// The popup wraps its width, and its height comes from getCalculateSize for 187.
				// The true argument makes it focusable. The background drawable lets it close on
				// an outside touch on older Android versions.
				pw = new PopupWindow(scrollView, LinearLayout.LayoutParams.WRAP_CONTENT,
						CustomFunction.getCalculateSize(context, 187), true);
				pw.setAnimationStyle(R.style.Animation_Popup);
				pw.setBackgroundDrawable(new BitmapDrawable());
				pw.showAsDropDown(v, 0, 0);
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "showPopupWindow", e.getMessage()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnstype: {
			// The loader receives the application context, but the popup gets the Activity, since
			// a popup window has to attach to an activity window.
			CustomFunction.getModuleData(getApplicationContext(),
					OperateMode.getSqlDataOperator(), new DbDataHandleCallBack() {

						@Override
						public void handleData(List<HashMap<String, String>> data, int dataCount) {
							try {
								showPopupWindow(SearchFirst.this, btnstype, data);
							} catch (Exception e) {
								System.out.println(String.format("%s:%s---->%s", TAG, "onClick:getModuleData", e.getMessage()));
							} finally {
								// The rows are cleared after their text has been copied into the
								// popup views.
								if (data != null && !data.isEmpty()) {
									data.clear();
								}
							}
						}
					});
			break;
		}
		case R.id.btnsearch: {
			try {
				// A null tag means no type was picked yet, so only a toast is shown.
				if (btnstype.getTag() == null) {
					CustomFunction.CustomToast(getApplicationContext(), getString(R.string.search_stype_noempty_msg), Toast.LENGTH_SHORT).show();
				} else {
					String[] strings = btnstype.getTag().toString().split("#");
					if (strings != null && strings.length > 1) {
						// If visittitle equals the exhibit module name, the theme format names the
						// class; otherwise the list-page format does. That name is then wrapped in
						// the component class-name format. An unknown class makes Class.forName
						// throw, and the catch below logs it.
						Intent i = new Intent(getApplicationContext(), Class.forName(String.format(getString(R.string.component_classname_format), String.format(strings[1].equals(getString(R.string.modulelist_exhibit)) ? getString(R.string.first_theme_named_format) : getString(R.string.list_page_named_format), strings[1]))));
						i.putExtra("searchTitle", etsearch.getText().toString());
						i.putExtra("title", strings[0]);
						startActivity(i);
					}
				}
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "onClick", e.getMessage()));
			}
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_first);
		// 初始视图
		setUpViews();
	}

}
