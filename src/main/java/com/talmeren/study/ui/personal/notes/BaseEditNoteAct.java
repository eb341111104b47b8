/*
 * Shared base for the note-editing screen. It supplies a text watcher that keeps a "characters
 * left" label in step with an edit field, and a grid adapter for picked images. The grid shows one
 * cell per ImageItem plus a trailing add-photo cell until the list reaches its limit. Each image
 * cell has a delete overlay, and setDeleteState shows or hides it for all cells at once. Deleting
 * edits the shared PublicWay.tempSelectBitmap list directly and rebinds the adapter to it, so the
 * adapter's list and that shared list are expected to be the same object.
 */
package com.talmeren.study.ui.personal.notes;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.config.Constants;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.utils.picture.ImageItem;
import com.talmeren.study.utils.picture.PublicWay;

import java.util.List;

public class BaseEditNoteAct extends BaseActivity {
	/**
	 * 文字限制的总长度
	 */
	protected int WZ_LIMIT = 2000;
	/**
	 * Holds the sequence passed to beforeTextChanged; afterTextChanged reads its length, so the
	 * two callbacks must run in that order for each edit.
	 */
	private CharSequence temp;

	/**
	 * Builds the watcher for one edit field and its counter label. The label shows WZ_LIMIT minus
	 * the current length, so 1850 characters leaves 150. Once the length passes WZ_LIMIT, a toast
	 * is shown instead and the label keeps its last value.
	 */
	protected TextWatcher getEditTextWatcher(final TextView tv_limit) {

		return new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int len = temp.length();
				if (len > WZ_LIMIT) {
					BaseEditNoteAct.this.ToastShortMessage("您输入的字符不能大于"
							+ WZ_LIMIT);
				} else {
					tv_limit.setText(Html
							.fromHtml("还能输入<font size='3' color =#ff0000>"
									+ (WZ_LIMIT - len) + "</font>个字符"));
				}

			}
		};
	}

	/**
	 * Adapter over ImageItem paths; total caps the number of cells, and dele_visible is one
	 * visibility value applied to every image cell's delete overlay.
	 */
	public class GridAdapter extends BaseAdapter {
		private int total = PublicWay.num;
		private List<ImageItem> mDatas;
		private int dele_visible = View.GONE;
		private AsynImageLoaderUtils mAsynImageLoaderUtils;

		public GridAdapter(Context context, List<ImageItem> list, int limt) {
			this.mDatas = list;
			this.total = limt;
			mAsynImageLoaderUtils = new AsynImageLoaderUtils(context,
					R.drawable.image_loading_icon);
		}

		/**
		 * Flips the overlay between GONE and VISIBLE and redraws, so every image cell picks up the
		 * new state together.
		 */
		public void setDeleteState() {
			if (View.GONE == dele_visible) {
				dele_visible = View.VISIBLE;
			} else {
				dele_visible = View.GONE;
			}
			notifyDataSetChanged();
		}

		public void notifyDataSetChangedData(List<ImageItem> mDatas) {
			this.mDatas = mDatas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One extra cell is kept for the add button until the limit is hit: with total 9,
			// three images give 4 cells, while nine images give exactly 9 and no add cell.
			return mDatas.size() == total ? total : mDatas.size() + 1;
		}

		@Override
		public ImageItem getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(BaseEditNoteAct.this,
					convertView, parent, R.layout.edit_notes_grid_item, position);

			LinearLayout linear_delete = (LinearLayout) holder
					.getView(R.id.edit_notes_grid_item_linear_delete);
			ImageView image = (ImageView) holder
					.getView(R.id.edit_notes_grid_item_iv);

			// Cell size comes from stored settings, with 100 as the default; width and height are
			// set equal so each cell is square.
			int width = appvar.GetValue(Constants.EDIT_NOTES_IMAGE_WEIGHT, 100);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
			params.width = width;
			params.height= width;
			
			// Cells are bound only when position equals the parent's current child count; for any
			// other position the recycled view is returned unchanged.
			if (position == parent.getChildCount()) {
				// The position just past the last image is the add-photo cell, which never shows a
				// delete overlay.
				if (position == mDatas.size()) {
					image.setImageResource(R.drawable.btn_add_photo);
					linear_delete.setVisibility(View.GONE);
					if (position == total) {
						image.setVisibility(View.GONE);
					}
				} else {
					ImageItem item = mDatas.get(position);
					linear_delete.setVisibility(dele_visible);
					// Image paths are local files, so they are given a file scheme prefix before
					// going to the async loader.
					String imagePath = item.getImagePath();
					mAsynImageLoaderUtils.showLoadImage("file:/" + imagePath,
							image, R.drawable.image_loading_icon);// 展示（本地）图片
					linear_delete
							.setOnClickListener(getDeleteOnClickListener(position));
				}
			}
			return holder.getConvertView();
		}

		/**
		 * The listener captures the position at bind time; removing from the shared list shifts
		 * later items down, and the rebind refreshes those positions.
		 */
		private View.OnClickListener getDeleteOnClickListener(final int pos) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PublicWay.tempSelectBitmap.remove(pos);
					notifyDataSetChangedData(PublicWay.tempSelectBitmap);
				}
			};
		}

	}
}
