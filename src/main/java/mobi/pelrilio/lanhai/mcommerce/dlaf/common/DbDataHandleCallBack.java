package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * Sqlite处理回调
 * 
 */
public interface DbDataHandleCallBack {
	/**
	 * 成功调用
	 * 
	 * @param list
	 *            数据项
	 * @param resource
	 *            资源项
	 */
	public void handleData(List<HashMap<String, String>> list, int resource);
}
