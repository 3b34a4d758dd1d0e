/*
 * Runs on a background thread and writes one page of fetched rows into a local SQL cache. The
 * table name comes from the first execute argument. An optional delete instruction runs first,
 * then saveData stores the list. The file fields and image size given to the constructor are
 * passed through to both calls. Any exception is printed and swallowed, so the caller never learns
 * whether caching succeeded.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

/**
 * 异步与SQL指令操作
 */
public class AsyncCacheData extends AsyncTask<String, Integer, Void>
{
	private Context mContext;
	/** 删除指令 **/
	private String mDelete;
	/** 关连列表 **/
	private List<HashMap<String, String>> mList;
	/** 对应文件对应字段 **/
	private String[] mFieldArray;
	/** 显示图片的宽高 **/
	private int[] mImgSize;

	public AsyncCacheData(Context ctx, String delete,
			List<HashMap<String, String>> list, String[] field, int[] imgsize)
	{
		mContext = ctx;
		mDelete = delete;
		mList = list;
		mFieldArray = field;
		mImgSize = imgsize;
	}

	@Override
	protected Void doInBackground(String... param)
	{
		try
		{
			// The delete step is skipped when there is no delete instruction, or when it equals
			// the no_data_msg marker that the data path uses for an empty result.
			if (mDelete != null
					&& !this.mContext.getString(R.string.no_data_msg).equals(
							mDelete))
			{
				CustomFunction.deleteData(mContext,
						OperateMode.getSqlDataOperator(), param[0], mDelete,
						mImgSize);
			}
			CustomFunction.saveData(this.mContext,
					OperateMode.getSqlDataOperator(), param[0], mList,
					mFieldArray, mImgSize);
		} catch (Exception ex)
		{
			System.out.print("AsyncCacheData:doInBackground---->"
					+ ex.getMessage());
		}
		return null;
	}
}
