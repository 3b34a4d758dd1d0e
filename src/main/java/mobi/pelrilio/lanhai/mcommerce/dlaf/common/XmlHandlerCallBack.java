package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * Xml处理回调
 * 
 */
public interface XmlHandlerCallBack {
	/**
	 * 成功调用
	 * 
	 * @param delete
	 *            已删除记录的link(以逗号分隔)
	 * @param nowPage
	 *            页索引
	 * @param singlePage
	 *            页规模
	 * @param allCount
	 *            总数量
	 * @param dataList
	 *            数据项
	 */
	public void successHandler(String delete, int nowPage, int singlePage,
			int allCount, List<HashMap<String, String>> dataList);
}
