/*
 * Base adapter for list views that reuses row views through ViewHolder.get and leaves the binding
 * of one item to subclasses in convert. getView gets a holder for the recycled or newly inflated
 * row, binds the item at that position to it, and returns the holder's root view. The data list
 * can be swapped at any time with notifyDataSetChangedData.
 */
package com.talmeren.study.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talmeren.study.utils.ViewHolder;

import java.util.List;

/**
 * 通用适配器：子类只需在 convert 里把一条数据绑定到 ViewHolder 的控件上
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	/**
	 * 换上新的数据并刷新列表
	 */
	public void notifyDataSetChangedData(List<T> mDatas) {
		this.mDatas = mDatas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows and getItem is not reached
		// through getView.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow rows rather than items and change when the
		// list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				mItemLayoutId, position);
		convert(viewHolder, getItem(position), position, parent);
		return viewHolder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item, int position,
			ViewGroup parent);

}
