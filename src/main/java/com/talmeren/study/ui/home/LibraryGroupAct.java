package com.talmeren.study.ui.home;

import android.view.View;
import android.widget.Button;

import com.talmeren.study.R;
import com.talmeren.study.ui.MultipleGroupAct;

public class LibraryGroupAct extends MultipleGroupAct {

    @Override
    protected void initOnCreateFront() {

    }

    @Override
    protected void initOnCreate() {
        setBaseTitle(R.string.course_group_title_name);
        setOneRadioName(R.string.course_list_tab_new);
        setTwoRadioName(R.string.course_list_tab_heat);
        setThreeRadioName(R.string.course_list_tab_other);

        Button btn_left =getTopBtn_left();
        btn_left.setBackgroundResource(R.drawable.title_back_img);
        btn_left.setVisibility(View.VISIBLE);
    }

    @Override
    protected void oneRadionChangeListener() {

    }

    @Override
    protected void twoRadionChangeListener() {

    }

    @Override
    protected void threeRadionChangeListener() {

    }

    @Override
    protected void fourRadionChangeListener() {

    }

    @Override
    protected void btnOnClick(View v, boolean leftBtn) {
        super.btnOnClick(v, true);
    }

}
