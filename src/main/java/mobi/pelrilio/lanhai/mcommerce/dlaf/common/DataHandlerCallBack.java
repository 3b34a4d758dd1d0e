package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import java.util.HashMap;
import java.util.List;

/**
 * Receives parsed page data or the empty-data case, and sets up and hides the progress bar.
 */
public interface DataHandlerCallBack {
	/**
	 * 数据处理业务逻辑接口
	 * 
	 * @param delete
	 *            服务器返回的已删除记录的link(以逗号分隔)
	 * @param nowPage
	 *            当前页
	 * @param singlePage
	 *            每页显示的记录数
	 * @param allCount
	 *            总数
	 * @param list
	 *            数据列表对象
	 */
	void handleData(String delete, int nowPage, int singlePage, int allCount,
			List<HashMap<String, String>> list);

	/**
	 * 数据为空时的数据处理方法
	 */
	void handleEmptyData();

	/**
	 * 初始化进度条
	 */
	void initProgressBar();
	/**
	 * 隐藏进度条
	 */
	void hideProgressBar();
}
