/*
 * Collects a feedback type and text, validates them and sends them through AccountManager, showing
 * a loading dialog while waiting. Two checkboxes act as a pair: checking one unchecks the other
 * and records its type in typeText. Once a type is chosen, checkText copies the trimmed text into
 * contentText, and doFeedback sends both fields. Results come back through a listener and are
 * posted to handler. Dismissing the loading dialog and showing the alert then happen in
 * resetSuccess or resetFailure on the handler's thread.
 */
package net.elbenex.bcy.view.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.ColorFilterButton;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.account.AccountManager;
import net.elbenex.bcy.view.BaseActivity;

public class FeedbackActivity extends BaseActivity{
    private Activity activity;
    /**
     * Created with no looper argument, so it binds to the thread that builds the activity. Posted
     * runnables run there rather than on whatever thread calls the listener.
     */
    private Handler handler = new Handler();

    MLoadingDialog mLoadingDialog;
    private MAlertDialog alertDialog;

    private CheckBox isSuggest;          //建议,默认选中
    private CheckBox isBug;              //错误

    private EditText contentEt;
    private ColorFilterButton feedbackBtn;

    private static final String SUGGEST = "suggest";
    private static final String BUG = "bug";

    /**
     * Holds SUGGEST or BUG, the value sent as the feedback type. It keeps its last value when a
     * box is only unchecked.
     */
    private String typeText;
    private String contentText;

    /**
     * Written by OnFailure before posting, then read by resetFailure when the posted runnable
     * runs.
     */
    private String resultMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        activity = this;
        mLoadingDialog = new MLoadingDialog(activity);
        alertDialog = new MAlertDialog(activity);

        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.page_head_title);
        title.setText("反馈");

        isSuggest = (CheckBox) $(R.id.checkbox_is_suggest);
        isBug = (CheckBox) $(R.id.checkbox_is_bug);

        contentEt = (EditText) $(R.id.feedback_content);

        feedbackBtn = (ColorFilterButton) $(R.id.feedback_button);
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkText()) {
                    doFeedback();
                }
            }
        });

        initCheckbox();
    }

    private void initCheckbox() {
        isSuggest.setChecked(true);
        typeText = SUGGEST;

        isSuggest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checking event acts. Unchecking a box by hand leaves both boxes clear,
                // which checkText then rejects.
                if (isChecked) {
                    isBug.setChecked(false);
                    typeText = SUGGEST;
                }
            }
        });

        isBug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSuggest.setChecked(false);
                    typeText = BUG;
                }
            }
        });
    }

    /**
     * 检查输入合法性
     * @return 是否合法
     */
    private Boolean checkText() {
        // The type is checked before the text, so only one alert shows per click. For input of
        // three spaces, trimming gives length 0 and the content alert shows.
        Boolean valid;
        if (!isSuggest.isChecked() && !isBug.isChecked()) {
            showAlert("请选择反馈类型！");
            valid = false;
        } else {
            contentText = contentEt.getText().toString().trim();
            if (contentText.length() < 1) {
                showAlert("请输入反馈内容！");
                valid = false;
            } else {
                valid = true;
            }
        }
        return valid;
    }

    private void doFeedback() {
        // Without a logged-in account the request still goes out, carrying an empty token.
        String token = "";
        if (AppApplication.getApp().getAccount() != null) {
            token = AppApplication.getApp().getAccount().getToken();
        }

        mLoadingDialog.show();
        AccountManager manager = AccountManager.getManager(this);
        manager.feedback(token, typeText, contentText, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resetSuccess();
                    }
                });
            }

            @Override
            public void OnFailure(String code, String message) {
                resultMessage = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resetFailure();
                    }
                });
            }
        });
    }

    private void showAlert(String text){
        alertDialog.setAlertText(text);
        // The button listener is replaced on every show because the same dialog is reused by
        // resetSuccess, whose listener also closes the screen.
        alertDialog.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void resetSuccess() {
        mLoadingDialog.dismiss();

        alertDialog.setAlertText("反馈成功！");
        alertDialog.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Leaves the screen only after a successful send. The failure dialog keeps it open
                // so the text can be sent again.
                finish();
            }
        });
        alertDialog.show();
    }

    private void resetFailure() {
        mLoadingDialog.dismiss();
        // The manager's message is appended after the failure prefix as given, so a null message
        // appears as "null".
        alertDialog.setAlertText("反馈失败，" + resultMessage);
        alertDialog.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
