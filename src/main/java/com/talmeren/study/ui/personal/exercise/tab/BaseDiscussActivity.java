/*
 * Base activity for discussion screens. It holds a page counter for subclasses and a
 * DiscussAdapter that binds QuesDiscussMain posts into discuss_list_item rows: the asker's name
 * and head photo, date, like and reply counts, title, and content rendered from HTML.
 */
package com.talmeren.study.ui.personal.exercise.tab;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CommonAdapter;
import com.talmeren.study.config.Constants;
import com.talmeren.study.entitys.personal.QuesDiscussMain;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.personal.picture.PhotoAct;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.utils.DateUtils;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.view.MyGridView;
import com.talmeren.study.view.round.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseDiscussActivity extends BaseActivity{
	/**
	 * Starts at 1; nothing in this class changes it, so subclasses reset and advance it
	 * themselves.
	 */
	protected int currentPage = 1;	//当前第几页，默认第一页 
	/**
	 * As an inner class, each adapter holds its enclosing activity, which gives it access to that
	 * activity's members, such as appvar and startActivity.
	 */
	protected class DiscussAdapter extends CommonAdapter<QuesDiscussMain>	{
		private AsynImageLoaderUtils mAsynImageLoader;
		
		public DiscussAdapter(Context context, List<QuesDiscussMain> mDatas,
				int itemLayoutId)
		{
			super(context, mDatas, itemLayoutId);
			// The loader is built with personal_head_img as its default image, and convert passes
			// that same image for each row.
			mAsynImageLoader = new AsynImageLoaderUtils(context, R.drawable.personal_head_img);
		}

		@Override
		public void convert(ViewHolder helper, QuesDiscussMain item, int position, ViewGroup parent)
		{
			RoundedImageView iv_round = (RoundedImageView) helper.getView(R.id.discuss_list_item_iv_round);
			TextView tv_name = (TextView)helper.getView(R.id.discuss_list_item_tv_name);
			TextView tv_time = (TextView)helper.getView(R.id.discuss_list_item_tv_time);
			TextView tv_praise = (TextView)helper.getView(R.id.discuss_list_item_tv_praise);
			TextView tv_discuss = (TextView)helper.getView(R.id.discuss_list_item_tv_discuss);
			TextView tv_theme = (TextView)helper.getView(R.id.discuss_list_item_tv_theme);
			TextView tv_content = (TextView)helper.getView(R.id.discuss_list_item_tv_content);
			MyGridView gridView = (MyGridView) helper.getView(R.id.discuss_list_item_MyGridView);
			
			// 提问人与头像（地址为空时显示默认头像）
			tv_name.setText(item.getAskName());
			mAsynImageLoader.showLoadImage(item.getPhoto(), iv_round, R.drawable.personal_head_img);
			// Date only, in yyyy-MM-dd form.
			String timeStr = DateUtils.formatToTimeStr(item.getTime(), "yyyy-MM-dd");
			tv_time.setText(timeStr);
			tv_praise.setText(item.getZanNum()+"");
			tv_discuss.setText(item.getReplyNum()+"");
			// The post's name goes into the theme field, while the asker's name went into the name
			// field above.
			tv_theme.setText(item.getName());
			
			//把html标签转换成文本
			tv_content.setText(Html.fromHtml(item.getContent()));
		}
		
		private void setPhotoGridView(String pictrue,MyGridView mMyGridView){
			if(pictrue == null || "".equals(pictrue)){
				return;
			}
			String[] arr = pictrue.split(",");
			if(arr.length>0){
				ArrayList<String> photoList = new ArrayList<String>();
				for (String str : arr) {
					photoList.add(str);
				}
				mMyGridView.setAdapter(new PhotoAdapter(mContext, photoList, R.layout.edit_notes_grid_item));
				
				mMyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{   
						Intent intent = new Intent(BaseDiscussActivity.this,PhotoAct.class);
						intent.putExtra("intentTag", (Serializable)pictrue);
						intent.putExtra("pos", position);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
					}});
			}
		}
		
		private class PhotoAdapter extends CommonAdapter<String>{
			public PhotoAdapter(Context context, List<String> mDatas, int itemLayoutId)
			{
				super(context, mDatas, itemLayoutId);
			}

			@Override
			public void convert(ViewHolder helper, String item, int position,
					ViewGroup parent)
			{
				LinearLayout linear_delete = (LinearLayout)helper.getView(R.id.edit_notes_grid_item_linear_delete);
				ImageView iv_image = (ImageView)helper.getView(R.id.edit_notes_grid_item_iv);
				linear_delete.setVisibility(View.GONE);
				
				int width = appvar.GetValue(Constants.EDIT_NOTES_IMAGE_WEIGHT, Integer.valueOf(100));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)iv_image.getLayoutParams();
				params.width = width;
				params.height = width;
				mAsynImageLoader.showLoadImage(item, iv_image, R.drawable.image_loading_icon);
			}
		}
	}
}
