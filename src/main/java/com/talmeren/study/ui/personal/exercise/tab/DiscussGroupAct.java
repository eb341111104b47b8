/*
 * Tabbed host for the discussion screens. Its three tabs show all posts (AnswerQuesTabAct with
 * "2"), collected posts (AnswerCollectTabAct) and the user's own posts (AnswerQuesTabAct with
 * "1"). The title bar has a back button and an edit button that opens the post editor.
 */
package com.talmeren.study.ui.personal.exercise.tab;

import android.view.View;
import android.widget.Button;

import com.talmeren.study.R;
import com.talmeren.study.config.Constants;
import com.talmeren.study.ui.MultipleGroupAct;
import com.talmeren.study.ui.home.EditAnsQuesAct;

public class DiscussGroupAct extends MultipleGroupAct
{

	@Override
	protected void initOnCreateFront()
	{

	}

	@Override
	protected void initOnCreate()
	{
		setBaseTitle(R.string.answer_question_disuss_title);
		setOneRadioName(R.string.answer_question_disuss_tab);
		setTwoRadioName(R.string.answer_question_disuss_tab_new);
		setThreeRadioName(R.string.answer_question_disuss_tab_my_note);
		
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);		
		Button btn_right = getTopBtn_right();
		btn_right.setBackgroundResource(R.drawable.ques_discuss_edit_image);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void oneRadionChangeListener()
	{
		// The third argument reaches AnswerQuesTabAct through getIntentValue as its mine flag.
		setContainerView("quesAll", AnswerQuesTabAct.class,"2");
	}

	@Override
	protected void twoRadionChangeListener()
	{
		setContainerView("collect", AnswerCollectTabAct.class, null);
	}
	
	@Override
	protected void threeRadionChangeListener()
	{
		setContainerView("quesMy", AnswerQuesTabAct.class,"1");
	}
	

	@Override
	protected void fourRadionChangeListener()
	{
		
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn)
	{
		switch(v.getId()){
		case R.id.base_title_btn_right:
			// Same editor call as the empty-view post button in AnswerQuesTabAct.
			setIntentClass(EditAnsQuesAct.class,Constants.EDIT_ANS_ARR[1]);
			break;	
		default:
			break;
		}
		// super receives true for leftBtn whichever button was tapped.
		super.btnOnClick(v, true);
	}
	
	
	
	
}
