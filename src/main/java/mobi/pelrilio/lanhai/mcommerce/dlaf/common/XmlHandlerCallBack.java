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
	 * @param rootName
	 *            根名称
	 * @param pageIndex
	 *            页索引
	 * @param pageSize
	 *            页规模
	 * @param totalCount
	 *            总数量
	 * @param dataList
	 *            数据项
	 */
	public void successHandler(String rootName, int pageIndex, int pageSize,
			int totalCount, List<HashMap<String, String>> dataList);
}
