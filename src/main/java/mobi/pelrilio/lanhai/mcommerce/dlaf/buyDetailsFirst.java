/*
 * Reuses ProductDetailsFirst for buy requests, overriding its layout, title and module name, and
 * hiding the browse button when opened from the company's buy list.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.content.Intent;

/**
 * 功 能:求购详情,与产品详情相同,只改写布局、标题、模块与浏览按钮
 * 类 名: buyDetailsFirst
 * 启动参数: link(信息标识)、cate(信息分类)、from(来源页面)
 */
public class buyDetailsFirst extends ProductDetailsFirst {
	/* 来自公司专辑的求购列表(YPbuyFirst)时的来源标记 */
	private final static String FROM_YPBUYFIRST = "ypbuyfirst";

	@Override
	protected int getLayoutResId() {
		return R.layout.buy_details_first;
	}

	@Override
	protected int getTitleResId() {
		return R.string.buy_details_first_title;
	}

	@Override
	protected String getModuleName() {
		return "buy";
	}

	/**
	 * 从公司专辑打开时已在该公司中,不再显示浏览公司按钮
	 */
	@Override
	protected boolean isBrowseVisible(Intent intent) {
		// A missing "from" extra is null, which equals rejects, so the button stays visible.
		return !FROM_YPBUYFIRST.equals(intent.getStringExtra("from"));
	}
}
