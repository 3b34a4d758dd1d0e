/*
 * Builds a home screen with a search bar and type picker, an image carousel with position dots, a
 * flipping text-ad strip, a two-column grid of module links and a four-per-row grid of trade
 * entries. onCreate inflates the layout, and setUpViews finds the views and requests each data set
 * from CustomFunction with a DbDataHandleCallBack. Each callback fills or hides its section and
 * then empties the list it was given. Clicks on cells read '#'-joined strings from view tags,
 * build a target Activity and start it. onResume starts a Timer that posts message 1 to handler,
 * which flips vfadv, and onPause cancels that timer.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncGetImgFromSdcard;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.DbDataHandleCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.OperateMode;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.SdCardImageLoader;
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.IndexFirstAdvAdapter;
import mobi.pelrilio.lanhai.mcommerce.dlaf.view.JewLeoViewFlipper;

/**
 * The activity is itself the click listener for btnstype and btnsearch, and onClick tells them
 * apart by view id.
 */
public class IndexFirst extends Activity implements OnClickListener {
	private static final String TAG = "IndexFirst";

	private Button btnstype = null;
	private EditText etsearch = null;
	private Button btnsearch = null;
	// 弹出窗体
	private PopupWindow pw = null;
	// 轮播控件
	private Gallery galleryFlow = null;
	/**
	 * Created in bindDataToGallery; getImageAdv calls notifyDataSetChanged on it, so it must exist
	 * before that callback runs.
	 */
	private IndexFirstAdvAdapter adapter = null;
	/**
	 * Backs the carousel; every entry holds only the key "imgname". It is created in setUpViews,
	 * refilled by getImageAdv and emptied in onDestroy.
	 */
	private List<HashMap<String, String>> list = null;
	// 当前轮播所在点的容器
	private LinearLayout pointContainer = null;
	// 广告控件
	private LinearLayout layoutadv = null;
	/**
	 * Filled with one text view per ad title by getTextAdv and advanced one child per timer tick
	 * by handler.
	 */
	private JewLeoViewFlipper vfadv = null;
	// 定时器
	private Timer timer = null;
	// 模块区域
	private LinearLayout layoutmodule = null;
	// 子模块容器
	private LinearLayout layoutbanner = null;
	// 商家频道
	private LinearLayout layouttrade = null;
	// 商家container
	private LinearLayout tradecontainer = null;
	// 缓存
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	// 负责与Timer进行交流工作
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled, and it is sent by the TimerTask in onResume. The Timer
			// thread posts the message and this handler shows the next flipper child. Both
			// animations are reloaded on every tick before showNext.
			switch (msg.what) {
			case 1:
				// 播放效果
				if (vfadv != null) {
					// 播放文字广告
					vfadv.setInAnimation(AnimationUtils.loadAnimation(
							IndexFirst.this, R.anim.left_in));
					vfadv.setOutAnimation(AnimationUtils.loadAnimation(
							IndexFirst.this, R.anim.left_out));
					vfadv.showNext();
				}
				break;
			}
		}
	};

	// 添加模块内容
	private void addModuleToContainer(final Context context,
			LinearLayout layoutContainer,
			List<HashMap<String, String>> dataList, final int count) {
		// Lays dataList out two per row, left then right: with count 5, rows start at i = 0, 2 and
		// 4, and the last row fills only its left cell. A count larger than dataList.size() makes
		// get throw, and the outer catch then leaves the rows already added in place.
		try {
			if (layoutContainer != null) {
				// Removing old children makes a repeated call replace the grid rather than append
				// to it.
				if (layoutContainer.getChildCount() > 0) {
					// 清除预览所有模块
					layoutContainer.removeAllViews();
				}
				// 开始添加模块
				for (int i = 0; i < count; i += 2) {
					LinearLayout singleLayout = (LinearLayout) this
							.getLayoutInflater().inflate(
									R.layout.index_first_banner_item, null);
					// 添加单条模块通道
					if (dataList.get(i) != null) {
						// The tag is link#visittitle#title, and onClick reads item[1] and item[2].
						// A '#' inside any value shifts the fields. An empty title leaves a
						// trailing empty field that split drops, so the length check fails and the
						// click does nothing.
						LinearLayout left = (LinearLayout) singleLayout
								.findViewById(R.id.layoutleft);
						// 将模块连接和标题存入到Tag中，方便点击时获取
						left.setTag(String.format("%s#%s#%s",
								dataList.get(i).get("link"),
								dataList.get(i).get("visittitle"),
								dataList.get(i).get("title")));
						TextView leftItem = (TextView) singleLayout
								.findViewById(R.id.leftitem);
						leftItem.setText(dataList.get(i).get("title"));
						// 显示内容
						if (leftItem.getVisibility() != View.VISIBLE) {
							// Text and icon are shown only for filled cells; an unfilled right
							// cell keeps whatever visibility the item layout gives it.
							leftItem.setVisibility(View.VISIBLE);
						}
						ImageView leftIco = (ImageView) singleLayout
								.findViewById(R.id.leftico);
						if (leftIco.getVisibility() != View.VISIBLE) {
							leftIco.setVisibility(View.VISIBLE);
						}

						left.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									if (v.getTag() != null) {
										String[] item = v.getTag().toString()
												.split("#");
										if (item != null && item.length > 2) {
											// visittitle is placed into first_theme_named_format,
											// and that result into component_classname_format, to
											// get a class name. If no such class exists,
											// Class.forName throws, and the catch below only
											// prints the message.
											Intent intent = new Intent(
													context,
													Class.forName(String.format(
															context.getString(R.string.component_classname_format),
															String.format(
																	context.getString(R.string.first_theme_named_format),
																	item[1]))));
											intent.putExtra("title",
													item[2]);
											startActivity(intent);
										}
									}
								} catch (Exception ex) {
									System.out.println(String
											.format("%s:%s---->%s",
													TAG,
													"addModuleToContainer:onClick",
													ex.getMessage()));
								}
							}
						});
					}
					// The i + 1 < count check stops an odd count from reading past the last item
					// for the right cell.
					if (i + 1 < count && dataList.get(i + 1) != null) {
						LinearLayout right = (LinearLayout) singleLayout
								.findViewById(R.id.layoutright);
						// 将模块连接和标题存入到Tag中，方便点击时获取
						right.setTag(String.format(
								"%s#%s#%s",
								dataList.get(i + 1).get("link"),
								dataList.get(i + 1).get("visittitle"),
								dataList.get(i + 1).get("title")));
						TextView rightItem = (TextView) singleLayout
								.findViewById(R.id.rightitem);
						rightItem.setText(dataList.get(i + 1).get("title"));
						if (rightItem.getVisibility() != View.VISIBLE) {
							rightItem.setVisibility(View.VISIBLE);
						}
						ImageView rightIco = (ImageView) singleLayout
								.findViewById(R.id.rightico);
						if (rightIco.getVisibility() != View.VISIBLE) {
							rightIco.setVisibility(View.VISIBLE);
						}

						// Same navigation as the left cell, using the right cell's own tag.
						right.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									if (v.getTag() != null) {
										String[] item = v.getTag().toString()
												.split("#");
										if (item != null && item.length > 2) {
											Intent intent = new Intent(
													context,
													Class.forName(String.format(
															context.getString(R.string.component_classname_format),
															String.format(
																	context.getString(R.string.first_theme_named_format),
																	item[1]))));
											intent.putExtra("title",
													item[2]);
											startActivity(intent);
										}
									}
								} catch (Exception ex) {
									System.out.println(String
											.format("%s:%s---->%s",
													TAG,
													"addModuleToContainer:onClick",
													ex.getMessage()));
								}
							}
						});
					}
					layoutContainer.addView(singleLayout);
				}
			}
		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s",
					TAG, "addModuleToContainer", ex.getMessage()));
		}
	}

	// 添加商家信息
	private void addTradeToContainer(final Context context,
			LinearLayout layoutContainer,
			List<HashMap<String, String>> dataList, final int count) {
		// Lays dataList out four per row. Each cell is filled only if every cell before it in the
		// row was filled, so a null at i + 1 also leaves the third and fourth cells empty.
		try {
			if (layoutContainer != null) {
				if (layoutContainer.getChildCount() > 0) {
					layoutContainer.removeAllViews();
				}
				// 开始添加商家
				for (int i = 0; i < count; i += 4) {
					// 本行四个位置是否都已填满
					boolean rowFilled = false;
					LinearLayout singleLayout = (LinearLayout) this
							.getLayoutInflater().inflate(
									R.layout.index_first_trade_item, null);
					ImageView trade_item_sep = (ImageView) singleLayout
							.findViewById(R.id.itemsep);
					// Hides the separator on the last row. With count 6, rows start at 0 and 4,
					// and only i = 4 satisfies 4 + 4 >= 6.
					if (i + 4 >= count) {
						if (trade_item_sep != null) {
							if (trade_item_sep.getVisibility() != View.GONE) {
								trade_item_sep.setVisibility(View.GONE);
							}
						}
					}
					// 添加单条商家通道
					if (dataList.get(i) != null) {
						// The tag is link#title#channelcount. An empty channelcount becomes a
						// trailing empty field that split drops, giving a length of 2, so the
						// click does nothing.
						LinearLayout first = (LinearLayout) singleLayout
								.findViewById(R.id.layoutfirst);
						first.setTag(String.format(
								"%s#%s#%s",
								dataList.get(i).get("link"),
								dataList.get(i).get("title"),
								dataList.get(i).get("channelcount")));
						first.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									if (v.getTag() != null) {
										String[] item = v.getTag().toString()
												.split("#");
										if ((item != null) && (item.length == 3)) {
											Intent intent;
											// A positive channelcount opens memberFirst and
											// anything else opens memberListFirst. A non-numeric
											// value, including the text "null" written by
											// String.format for a missing key, makes parseInt
											// throw, and the catch swallows it.
											if (Integer.parseInt(item[2]) > 0) {
												intent = new Intent(context,
														memberFirst.class);
											} else {
												intent = new Intent(context,
														memberListFirst.class);
											}
											intent.putExtra("link", item[0]);
											intent.putExtra("title", item[1]);
											startActivity(intent);
										}
									}
								} catch (Exception ex) {
									System.out.println(String
											.format("%s:%s---->%s",
													TAG,
													"addTradeToContainer:onClick",
													ex.getMessage()));
								}
							}

						});

						// 显示图片
						ImageView firstImg = (ImageView) singleLayout
								.findViewById(R.id.firstimg);
						// 异步显示图片
						new AsyncGetImgFromSdcard(context,
								firstImg, imageCache, 70, 50,
								R.drawable.index_first_trade_defaultimg)
								.execute(dataList.get(i).get("imgname"));
						// The image is loaded by AsyncGetImgFromSdcard with the activity-wide
						// imageCache, the same one passed to every loader in this method.
						if (firstImg.getVisibility() != View.VISIBLE) {
							firstImg.setVisibility(View.VISIBLE);
						}
						// 显示标题
						TextView first_txt = (TextView) singleLayout
								.findViewById(R.id.firsttext);
						first_txt.setText(dataList.get(i).get("title"));
						if (first_txt.getVisibility() != View.VISIBLE) {
							first_txt.setVisibility(View.VISIBLE);
						}
					}
					// The second cell and the cells nested inside it are filled only while their
					// index is below count and their entry is non-null.
					if (i + 1 < count && dataList.get(i + 1) != null) {
						LinearLayout second = (LinearLayout) singleLayout
								.findViewById(R.id.layoutsecond);
						second.setTag(String.format(
								"%s#%s#%s",
								dataList.get(i + 1).get("link"),
								dataList.get(i + 1).get("title"),
								dataList.get(i + 1).get("channelcount")));
						second.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									if (v.getTag() != null) {
										String[] item = v.getTag().toString()
												.split("#");
										if ((item != null) && (item.length == 3)) {
											Intent intent;
											if (Integer.parseInt(item[2]) > 0) {
												intent = new Intent(context,
														memberFirst.class);
											} else {
												intent = new Intent(context,
														memberListFirst.class);
											}
											intent.putExtra("link", item[0]);
											intent.putExtra("title", item[1]);
											startActivity(intent);
										}
									}
								} catch (Exception ex) {
									System.out.println(String
											.format("%s:%s---->%s",
													TAG,
													"addTradeToContainer:onClick",
													ex.getMessage()));
								}
							}
						});
						// 显示图片
						ImageView secondImg = (ImageView) singleLayout
								.findViewById(R.id.secondimg);
						// 异步显示图片
						new AsyncGetImgFromSdcard(context,
								secondImg, imageCache, 70, 50,
								R.drawable.index_first_trade_defaultimg)
								.execute(dataList.get(i + 1).get(
										"imgname"));
						if (secondImg.getVisibility() != View.VISIBLE) {
							secondImg.setVisibility(View.VISIBLE);
						}
						// 显示标题
						TextView second_txt = (TextView) singleLayout
								.findViewById(R.id.secondtext);
						second_txt.setText(dataList.get(i + 1).get("title"));
						if (second_txt.getVisibility() != View.VISIBLE) {
							second_txt.setVisibility(View.VISIBLE);
						}

						// Same click, image and title handling as the first two cells, for index i
						// + 2.
						if (i + 2 < count && dataList.get(i + 2) != null) {
							LinearLayout third = (LinearLayout) singleLayout
									.findViewById(R.id.layoutthird);
							third.setTag(String.format(
									"%s#%s#%s",
									dataList.get(i + 2).get("link"),
									dataList.get(i + 2).get("title"),
									dataList.get(i + 2).get("channelcount")));
							third.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									try {
										if (v.getTag() != null) {
											String[] item = v.getTag()
													.toString().split("#");
											if ((item != null)
													&& (item.length == 3)) {
												Intent intent;
												if (Integer.parseInt(item[2]) > 0) {
													intent = new Intent(
															context,
															memberFirst.class);
												} else {
													intent = new Intent(
															context,
															memberListFirst.class);
												}
												intent.putExtra("link", item[0]);
												intent.putExtra("title",
														item[1]);
												startActivity(intent);
											}
										}
									} catch (Exception ex) {
										System.out.println(String
												.format("%s:%s---->%s",
														TAG,
														"addTradeToContainer:onClick",
														ex.getMessage()));
									}
								}
							});

							// 显示图片
							ImageView thirdImg = (ImageView) singleLayout
									.findViewById(R.id.thirdimg);
							// 异步显示图片
							new AsyncGetImgFromSdcard(
									context, thirdImg, imageCache, 70, 50,
									R.drawable.index_first_trade_defaultimg)
									.execute(dataList.get(i + 2).get(
											"imgname"));
							if (thirdImg.getVisibility() != View.VISIBLE) {
								thirdImg.setVisibility(View.VISIBLE);
							}

							// 显示标题
							TextView third_txt = (TextView) singleLayout
									.findViewById(R.id.thirdtext);
							third_txt.setText(dataList.get(i + 2).get("title"));
							if (third_txt.getVisibility() != View.VISIBLE) {
								third_txt.setVisibility(View.VISIBLE);
							}

							// Only a filled fourth cell marks the row complete.
							if (i + 3 < count && dataList.get(i + 3) != null) {
								LinearLayout fourth = (LinearLayout) singleLayout
										.findViewById(R.id.layoutfourth);
								fourth.setTag(String.format(
										"%s#%s#%s",
										dataList.get(i + 3).get("link"),
										dataList.get(i + 3).get("title"),
										dataList.get(i + 3).get("channelcount")));
								fourth.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										try {
											if (v.getTag() != null) {
												String[] item = v.getTag()
														.toString().split("#");
												if ((item != null)
														&& (item.length == 3)) {
													Intent intent;
													if (Integer
															.parseInt(item[2]) > 0) {
														intent = new Intent(
																context,
																memberFirst.class);
													} else {
														intent = new Intent(
																context,
																memberListFirst.class);
													}
													intent.putExtra("link",
															item[0]);
													intent.putExtra("title",
															item[1]);
													startActivity(intent);
												}
											}
										} catch (Exception ex) {
											System.out.println(String
													.format("%s:%s---->%s",
															TAG,
															"addTradeToContainer:onClick",
															ex.getMessage()));
										}
									}

								});

								// 显示图片
								ImageView fourthImg = (ImageView) singleLayout
										.findViewById(R.id.fourthimg);
								// 异步显示图片
								new AsyncGetImgFromSdcard(
										context, fourthImg, imageCache, 70, 50,
										R.drawable.index_first_trade_defaultimg)
										.execute(dataList.get(i + 3)
												.get("imgname"));
								if (fourthImg.getVisibility() != View.VISIBLE) {
									fourthImg.setVisibility(View.VISIBLE);
								}
								// 显示标题
								TextView fourth_txt = (TextView) singleLayout
										.findViewById(R.id.fourthtext);
								fourth_txt.setText(dataList.get(i + 3).get(
										"title"));
								if (fourth_txt.getVisibility() != View.VISIBLE) {
									fourth_txt.setVisibility(View.VISIBLE);
								}
								// rowFilled is set only here, so any row with fewer than four
								// entries ends the loop below.
								rowFilled = true;
							}
						}
					}
					// A partial row is still added before the loop stops. With count 8 and a null
					// at index 1, only the row starting at 0 appears, and entries 4 to 7 are never
					// shown.
					layoutContainer.addView(singleLayout);
					// 本行未填满时停止添加
					if (!rowFilled) {
						break;
					}
				}
			}
		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s",
					TAG, "addTradeToContainer", ex.getMessage()));
		}
	}

	// 将内容填充到轮播控件中
	private void bindDataToGallery(final Context context) {
		// Nothing is bound when list is still null, so setUpViews creates list before calling this
		// method.
		if (list != null) {
			if (!list.isEmpty()) {
				list.clear();
			}
			// Seeds the carousel with one placeholder whose imgname is the no_pic string, so the
			// gallery has one item until getImageAdv replaces the contents.
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("imgname", context.getString(R.string.no_pic));
			list.add(item);

			// getImageAdv later refills this same list object and calls notifyDataSetChanged on
			// this adapter.
			adapter = new IndexFirstAdvAdapter(context,
					new SdCardImageLoader(context, 320, 135), galleryFlow,
					list, R.layout.index_first_adv_item,
					new String[] { "imgname" },
					new int[] { R.id.advimg });
			galleryFlow.setAdapter(adapter);
			galleryFlow
					.setOnItemSelectedListener(new OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							// On each selection, the dot matching position is highlighted with the
							// selected drawable and the others use the normal drawable.
							if ((null != list) && (!list.isEmpty())) {
								// 设置当前点的状态
								CustomFunction.showCurrenItem(
										context,
										pointContainer,
										R.drawable.image_adv_pointer_s,
										R.drawable.image_adv_pointer_n, position);
							}
						}

						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		}
	}

	// 获取所有商家信息
	private void getAllCategory(final Context context) {
		// Trade data goes to addTradeToContainer with the count reported by the callback; an empty
		// result hides the whole trade section.
		CustomFunction.getIndexTradeData(context,
				OperateMode.getSqlDataOperator(), new DbDataHandleCallBack() {
					public void handleData(
							List<HashMap<String, String>> dataList, int count) {
						try {
							// A null dataList throws here; the catch prints it and the finally
							// block skips the clear.
							if (!dataList.isEmpty()) {
								addTradeToContainer(context, tradecontainer,
										dataList, count);
							} else {
								// 如果什么也没有，则将导航隐藏掉
								if (layouttrade != null) {
									if (layouttrade.getVisibility() != View.GONE) {
										layouttrade.setVisibility(View.GONE);
									}
								}
							}
						} catch (Exception ex) {
							System.out.println(String
									.format("%s:%s---->%s",
											TAG, "getAllCategory:handleData",
											ex.getMessage()));
						} finally {
							// 释放资源
							if (dataList != null) {
								if (!dataList.isEmpty()) {
									dataList.clear();
								}
							}
						}
					}
				});
	}

	// 获取module数据信息
	private void getAllModule(final Context context) {
		// Fills layoutbanner with module pairs and shows layoutmodule, or hides layoutmodule when
		// nothing is returned.
		CustomFunction.getModuleData(context, OperateMode.getSqlDataOperator(),
				new DbDataHandleCallBack() {
					public void handleData(
							List<HashMap<String, String>> dataList, final int count) {
						try {
							// 开始将内容装载到模块中
							if (!dataList.isEmpty()) {
								addModuleToContainer(context, layoutbanner,
										dataList, count);
								// 显示模块区域
								if (layoutmodule != null) {
									if (layoutmodule.getVisibility() != View.VISIBLE) {
										layoutmodule.setVisibility(View.VISIBLE);
									}
								}
							} else {
								// 将模块区域隐藏起来
								if (layoutmodule != null) {
									if (layoutmodule.getVisibility() != View.GONE) {
										layoutmodule.setVisibility(View.GONE);
									}
								}
							}
						} catch (Exception ex) {
							System.out
									.println(String
											.format("%s:%s---->%s",
													TAG, "getAllModule:handleData",
													ex.getMessage()));
						} finally {
							// 释放资源
							if (dataList != null) {
								if (!dataList.isEmpty()) {
									dataList.clear();
								}
							}
						}
					}
				});
	}

	// 获取图片数据信息
	private void getImageAdv(final Context context) {
		// Replaces the carousel contents with the imgname of each returned row and removes the
		// placeholder. It rebuilds the dots for the new size and marks dot 0, then refreshes the
		// adapter. An empty result leaves the carousel with no items.
		CustomFunction.getAdImageData(context,
				OperateMode.getSqlDataOperator(), new DbDataHandleCallBack() {
					public void handleData(
							List<HashMap<String, String>> dataList, int count) {
						try {
							if (list != null) {
								if (!list.isEmpty()) {
									list.clear();
								}
								for (HashMap<String, String> item : dataList) {
									HashMap<String, String> data = new HashMap<String, String>();
									data.put("imgname", item.get("imgname"));
									list.add(data);
								}

								// 设置Poit共有多少点
								CustomFunction
										.setCurrentItemPoint(
												context,
												pointContainer,
												R.drawable.image_adv_pointer_n,
												list.size());
								// Highlighting dot 0 is skipped when there are no images, because
								// there is no dot to mark.
								if (!list.isEmpty()) {
									// 设置当前是第几个点被点亮
									CustomFunction.showCurrenItem(context,
											pointContainer,
											R.drawable.image_adv_pointer_s,
											R.drawable.image_adv_pointer_n, 0);
								}
								// 更新轮播控件
								adapter.notifyDataSetChanged();
							}

						} catch (Exception ex) {
							System.out.println(String
									.format("%s:%s---->%s",
											TAG, "getImageAdv:handleData",
											ex.getMessage()));
						} finally {
							// 释放资源
							if (dataList != null) {
								if (!dataList.isEmpty()) {
									dataList.clear();
								}
							}
						}
					}
				});
	}

	// 获取文本广告数据信息
	private void getTextAdv(final Context context) {
		// Adds every ad title to vfadv, passing an empty string as the first text, then shows the
		// ad area; an empty result hides it.
		CustomFunction.getAdTextData(context,
				OperateMode.getSqlDataOperator(), new DbDataHandleCallBack() {
					public void handleData(
							List<HashMap<String, String>> dataList, int count) {
						try {
							if (!dataList.isEmpty()) {
								for (HashMap<String, String> item : dataList) {
									// 先显示content
									CustomFunction.addTextView(context, vfadv, "",
											item.get("title"));
								}
								// 显示广告区域
								if (layoutadv != null) {
									if (layoutadv.getVisibility() != View.VISIBLE) {
										layoutadv
												.setVisibility(View.VISIBLE);
									}
								}
							} else {
								// 将广告区域隐藏起来
								if (layoutadv != null) {
									if (layoutadv.getVisibility() != View.GONE) {
										layoutadv.setVisibility(View.GONE);
									}
								}
							}
						} catch (Exception ex) {
							System.out.println(String
									.format("%s:%s---->%s",
											TAG, "getTextAdv:handleData",
											ex.getMessage()));
						} finally {
							// 释放资源
							if (dataList != null) {
								if (!dataList.isEmpty()) {
									dataList.clear();
								}
							}
						}
					}
				});
	}

	// 初始化数据
	private void setUpViews() {
		// Registers this activity with ScreenManager before any view setup.
		ScreenManager.getScreenManager().pushActivity(this);
		// 搜索工具栏
		btnstype = (Button)this.findViewById(R.id.btnstype);
		btnstype.setText(getString(R.string.search_default));
		btnstype.setOnClickListener(this);
		etsearch = (EditText)this.findViewById(R.id.etsearch);
		btnsearch = (Button)this.findViewById(R.id.btnsearch);
		btnsearch.setOnClickListener(this);

		// 初始化轮播图片
		galleryFlow = (Gallery)this.findViewById(R.id.galleryFlow);
		// 初始化list
		list = new ArrayList<HashMap<String, String>>();
		pointContainer = (LinearLayout)this.findViewById(R.id.pointContainer);
		// Order matters here: list must already exist and the adapter must be set before
		// getImageAdv, whose callback calls adapter.notifyDataSetChanged.
		bindDataToGallery(this);
		// The image, text-ad and module requests get the application context, while getAllCategory
		// gets the activity.
		getImageAdv(getApplicationContext());

		// 初始化LinearLayout
		layoutadv  = (LinearLayout)this.findViewById(R.id.layoutadv);
		// vfadv is looked up before getTextAdv, whose callback adds children to it.
		vfadv  = (JewLeoViewFlipper)this.findViewById(R.id.vfadv);
		getTextAdv(getApplicationContext());

		// member channel
		layoutmodule = (LinearLayout)this.findViewById(R.id.layoutmodule);
		layoutbanner = (LinearLayout)this.findViewById(R.id.layoutbanner);
		getAllModule(getApplicationContext());

		// 初始化商家列表
		layouttrade  = (LinearLayout)this.findViewById(R.id.layouttrade);
		tradecontainer  = (LinearLayout)this.findViewById(R.id.tradecontainer);
		// Trade cells use this context both to start activities and to load images.
		getAllCategory(this);
	}

	// 显示popupwindow
	private void showPopupWindow(Context context, View v,
			List<HashMap<String, String>> listdata) {
		// Shows one row per module. Tapping a row stores its title and visittitle for the search
		// button and closes the popup. A null listdata throws in the loop and is only printed.
		try {
			Display display = CustomFunction.getDisplay(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (display != null && inflater != null) {
				ScrollView rootView = (ScrollView) inflater.inflate(
						R.layout.popwindow_first, null, false);
				LinearLayout llcontainer = (LinearLayout) rootView
						.findViewById(R.id.container);
				for (HashMap<String, String> item : listdata) {
					// 添加不同内容
					LinearLayout singleLayout = (LinearLayout) inflater
							.inflate(R.layout.pop_module_list_first_item, null);
					TextView showTitle = (TextView) singleLayout
							.findViewById(R.id.showtitle);
					showTitle.setText(item.get("title"));
					// 将标题和访问标题存入单个layout的Tag中
					singleLayout.setTag(String.format("%s#%s", item.get("title"),
							item.get("visittitle")));

					singleLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							try {
								if (v.getTag() != null) {
									String[] item = v.getTag().toString()
											.split("#");
									if (item != null && item.length > 1) {
										// The button shows at most the first two characters of the
										// title: "Jewelry" becomes "Je", and a one-character title
										// is kept whole.
										btnstype.setText(item[0].substring(
												0,
												Math.min(2, item[0].length())));
										// This tag is what the btnsearch branch of onClick reads;
										// until a row is picked the tag stays null and search
										// shows a toast.
										btnstype.setTag(String.format("%s#%s",
												item[0], item[1]));
									}
								}
								// pw is the popup assigned below in this same call, before any row
								// can be tapped, so dismiss closes the current popup.
								pw.dismiss();
							} catch (Exception ex) {
								System.out.println(String.format("%s:%s---->%s",
										TAG, "showPopupWindow:onClick", ex.getMessage()));
							}
						}
					});
					llcontainer.addView(singleLayout);
				}
				// The width wraps the content, and the height comes from
				// CustomFunction.getCalculateSize for 187. The final true makes the popup
				// focusable.
				pw = new PopupWindow(rootView, LinearLayout.LayoutParams.WRAP_CONTENT, CustomFunction
						.getCalculateSize(context, 187), true);
				pw.setAnimationStyle(R.style.Animation_Popup);
				// Gives the popup a background, which PopupWindow needs on older platform versions
				// so that outside touches and the back key dismiss it.
				pw.setBackgroundDrawable(new BitmapDrawable());
				pw.showAsDropDown(v, 0, 0);
			}
		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s",
					TAG, "showPopupWindow", ex.getMessage()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnstype:
			// The type button fetches the module list again on every press and builds a new popup
			// from it, then empties that list.
			CustomFunction.getModuleData(getApplicationContext(),
					OperateMode.getSqlDataOperator(), new DbDataHandleCallBack() {

						public void handleData(
								List<HashMap<String, String>> dataList, int count) {
							try {
								// 显示popwindow
								showPopupWindow(IndexFirst.this, btnstype,
										dataList);
							} catch (Exception ex) {
								System.out
										.println(String
												.format("%s:%s---->%s",
														TAG, "onClick:getModuleData",
														ex.getMessage()));
							} finally {
								// 释放资源
								if (dataList != null) {
									if (!dataList.isEmpty()) {
										dataList.clear();
									}
								}
							}
						}
					});
			break;
		// Needs the title#visittitle tag set by the popup. When visittitle equals the
		// modulelist_exhibit string, the class name uses first_theme_named_format, and otherwise
		// list_page_named_format. The search text and title are passed as extras.
		case R.id.btnsearch:// 搜索操作
			try {
				if (btnstype.getTag() != null) {
					String[] result = btnstype.getTag().toString()
							.split("#");
					if (result != null && result.length > 1) {
						Intent intent = new Intent(
								getApplicationContext(),
								Class.forName(String
										.format(getString(R.string.component_classname_format),
												String.format(result[1].equals(getString(R.string.modulelist_exhibit)) ? getString(R.string.first_theme_named_format)
														: getString(R.string.list_page_named_format),
														result[1]))));
						intent.putExtra("searchTitle", etsearch
								.getText().toString());
						intent.putExtra("title", result[0]);
						startActivity(intent);
					}
				} else {
					// With no type picked yet, a short toast asks the user to choose one and
					// nothing is started.
					CustomFunction.CustomToast(getApplicationContext(),
							getString(R.string.search_stype_noempty_msg),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				System.out.println(String.format("%s:%s---->%s",
						TAG, "onClick", ex.getMessage()));
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before setUpViews, because every findViewById there needs the
		// inflated layout.
		setContentView(R.layout.index_first);
		setUpViews();
	}

	/**
	 * Empties the carousel list when the activity is destroyed.
	 */
	protected void onDestroy() {
		// 释放资源
		if (list != null) {
			if (!list.isEmpty()) {
				list.clear();
			}
		}
		super.onDestroy();
	}

	protected void onPause() {
		// A cancelled Timer cannot be scheduled again, so it is dropped here, and onResume builds
		// a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		// 设置定时器实现动画效果
		TimerTask task = new TimerTask() {
			public void run() {
				try {
					// This runs on the Timer thread, so it only sends message 1, and handler flips
					// the ads on its own thread.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception ex) {
					System.out.println(String
							.format("%s:%s---->%s",
									TAG, "onResume:run", ex.getMessage()));
				}
			}
		};
		timer = new Timer();
		// The delay and interval come from string resources parsed as longs, in milliseconds as
		// Timer.schedule expects.
		timer.schedule(task, Long.parseLong(getString(R.string.timer_delay)),
				Long.parseLong(getString(R.string.timer_interval)));
	}
}
