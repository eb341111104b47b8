/*
 * Caches one inflated list-row layout and its child views so that adapter calls reuse them. The
 * holder attaches itself as the row view's tag, and get returns that tag for recycled rows.
 * getView looks each child up once and then serves it from a SparseArray.
 */
package com.talmeren.study.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用的列表项 ViewHolder：一个列表项布局只 inflate 一次，挂在 convertView 的 tag 上随行复用，
 * 其中的子控件按 id 查找一次后缓存起来
 */
public class ViewHolder {

	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		mConvertView.setTag(this);
	}

	/**
	 * 拿到一个 ViewHolder：convertView 为空时新建，否则取出它上面挂着的那个
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Relies on convertView having been created here, because its tag is cast to ViewHolder.
		return (ViewHolder) convertView.getTag();
	}

	/**
	 * 通过控件的 id 获取控件，没有则加入 mViews
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A null lookup result is stored but still reads as missing, so it is searched for
			// again on the next call.
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}
}
