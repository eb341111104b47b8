/*
 * Feedback form with a title field, a content field and a submit text in the title bar. Submit
 * checks that both fields are non-empty, then posts userId, title and content to helpUri. Reply
 * code "0" toasts success and closes; "1" and "704" open a login-again dialog with different
 * messages; any other code toasts failure.
 */
package com.talmeren.study.ui.personal.set;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeren.study.R;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.view.EditTextWithDel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助与反馈
 *
 */
public class HelpAct extends BaseActivity {

    private EditTextWithDel editDel_title;
    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.help_act);
        setBaseTitle("帮助与反馈");
        Button btn_left = getTopBtn_left();
        btn_left.setBackgroundResource(R.drawable.title_back_img);
        btn_left.setVisibility(View.VISIBLE);
        TextView tv_submit = getTopTextView_right();
        tv_submit.setVisibility(View.VISIBLE);
        tv_submit.setOnClickListener(this);
        setMainBackground(R.color.light_gray);
        visibleContentView();
        initWidget();
    }

    private void initWidget() {
        editDel_title = (EditTextWithDel) findViewById(R.id.help_act_editDel_title);
        et_content = (EditText) findViewById(R.id.heip_act_et_content);
    }

    @Override
    protected void networkRefreshData() {
        super.networkRefreshData();
        // On network refresh the screen just closes instead of reloading.
        finish();
    }

    @Override
    protected void btnOnClick(View v, boolean leftBtn) {
        switch (v.getId()) {
            case R.id.base_title_tv_right_submit:// 提交
                String title = editDel_title.getText().toString();
                String content = et_content.getText().toString();
                // Only the exact empty string is rejected, so a title of " " passes and is sent.
                if ("".equals(title)) {
                    ToastShortMessage(R.string.course_detail_edit_note_title_not_empty);
                } else if ("".equals(content)) {
                    ToastShortMessage(R.string.course_detail_edit_note_content_not_empty);
                } else {
                    RequestParams p = new RequestParams();
                    p.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
                    p.put("title", title);
                    p.put("content", content);
                    // The callback built below handles the reply.
                    submitData(getAddressIp() + UriConfig.helpUri
                            , ""
                            , true
                            , p
                            , getOnLoadingDataSuccess());
                    // The base handler runs only after a request is sent; a failed check skips it.
                    super.btnOnClick(v, true);
                }
                break;
            default:
                // Every other click, the back button included, goes to the base handler.
                super.btnOnClick(v, true);
                break;
        }
    }

    private OnLoadingDataSuccess getOnLoadingDataSuccess() {
        return new OnLoadingDataSuccess() {

            @Override
            public void onSuccess(String content) {
                try {
                    // getString throws JSONException when "resultCode" is absent or the body is
                    // not JSON.
                    String resultCode = new JSONObject(content)
                            .getString("resultCode");
                    if ("0".equals(resultCode)) {
                        ToastShortMessage("提交成功");
                        finish();
                    } else if("1".equals(resultCode))
                        againLoginDialog(R.string.dialog_login_timeOut_again_1);
                    else if("704".equals(resultCode))
                        againLoginDialog(R.string.dialog_login_timeOut_again_704);
                    else
                        ToastShortMessage("提交失败");
                } catch (JSONException e) {
                    // A parse failure is only printed: no toast, and the screen stays open with
                    // the input kept.
                    e.printStackTrace();
                }
            }
        };
    }

}
