/*
 * Chooses once per process which SqlDataOperator holds the databases: external storage when it is
 * available, otherwise internal storage. Later calls reuse that first choice.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

/**
 * Sqlite数据库操作模式
 * 
 */
public final class OperateMode {
	private static SqlDataOperator operator = null;
	
	private OperateMode(){
		// Nothing
	}
	
	/**
	 * 获取Sqlite数据库存放数据库不同操作模式
	 * 
	 * @return
	 */
	public static synchronized SqlDataOperator getSqlDataOperator() {
		if (operator == null) {
			if (CustomFunction.sdcardIsAvailable()) {
				operator = new SdcardSqlDataOperator();
			} else {
				operator = new MemorySqlDataOperator();
			}
		}

		return operator;
	}
}
