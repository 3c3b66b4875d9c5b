/*
 * Shows a non-cancellable login form inside a CustomDialog as soon as it is constructed and hands
 * the typed user id and password to a LoginListener. As the dialog's layout listener, it first
 * binds and configures the form views and then wires the submit click. As a TextWatcher on both
 * fields, it enables submit only while both fields are non-empty. A progress dialog appears on
 * submit and stays until dismissProgressDialog or close is called.
 */
package com.welvanex.pac.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvanex.pac.R;
import com.welvanex.pac.activity.AppApplication;
import com.welvanex.pac.base.AppConfig;
import com.welvanex.pac.base.CommonUtil;
import com.welvanex.pac.base.DateUtils;

public class LoginDialog implements TextWatcher, CustomDialog.CustomLayoutListener {
    private LoginListener loginListener;
    private TextView timeText;
    private Context context;
    private CustomDialog dialog;
    private EditText userIdInput;
    private EditText passwordInput;
    private TextView tipLabel;
    private Button submitButton;
    private View loginStatus;
    private ProgressDialog progressDialog;
    private View loginForm;
    private TextView versionText;
    private TextView dateText;
    private TextView versionInfoText;
    private TextView userIdLabel;
    private TextView passwordLabel;
    public LoginDialog(Context context, LoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        // No button texts are set, so CustomDialog hides its bottom bar and the layout's own
        // button is the only way to submit. The content height equals the screen width returned by
        // ScreenUtil.
        dialog = new CustomDialog(this.context).setMyContentView(R.layout.login_layout)
                .setMyDialogCustomLayoutInterface(this)
                .setContentViewHeight(ScreenUtil.getScreenWidth(this.context))
                .setMyCancelable(false).createMyDialog();
        // createMyDialog has already run initCustomLayoutView, so the view fields are bound by the
        // time the constructor returns.
        dialog.showMyDialog();
    }

    @Override
    public void initCustomLayoutView(View view) {
        userIdInput = view.findViewById(R.id.edtuser);
        passwordInput = view.findViewById(R.id.edtpwd);
        submitButton = view.findViewById(R.id.check_ok);
        loginStatus = view.findViewById(R.id.login_status);
        userIdLabel = view.findViewById(R.id.tx03);
        passwordLabel = view.findViewById(R.id.tx04);
        tipLabel = view.findViewById(R.id.tx05);
        versionInfoText = view.findViewById(R.id.tv_versioninfo);
        timeText = view.findViewById(R.id.tv_time);
        loginForm = view.findViewById(R.id.login_form);
        versionText = view.findViewById(R.id.version_tv);
        dateText = view.findViewById(R.id.date_tv);

        // A language of 1 switches the hints and labels to Chinese.
        if (AppConfig.language == 1) {
            // 中文提示
            userIdInput.setHint("用户ID");
            passwordInput.setHint("密码");
            versionInfoText.setText("版本信息: ");
            timeText.setText("当前时间: ");
        }
        userIdInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);

        // 按钮
        submitButton.setEnabled(false);
        // Submit starts disabled and grey because both fields start empty; onTextChanged takes
        // over from the first edit.
        submitButton.setBackgroundColor(context.getResources().getColor(R.color.gray_bg));
        versionText.setText(CommonUtil.getVersionName(context));
        dateText.setText(DateUtils.getCurTime());

        progressDialog = new ProgressDialog(context);
        // This dialog is not cancellable, so the user cannot dismiss the waiting indicator; only
        // dismissProgressDialog or close removes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("Login");
        progressDialog.setMessage("Loading...");
    }

    @Override
    public void onCustomLayoutViewEvent(View view) {
        // 点击提交的事件
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                Log.v("LoginUtil", "---->" + userIdInput.getText().toString());
                // The values are read at click time; the button can only be clicked while both
                // fields are non-empty.
                loginListener.loginSubmit(userIdInput.getText().toString(), passwordInput.getText().toString());
            }
        });
    }

    /**
     * After close, this object holds no dialog or context, so the form cannot be shown again
     * through it.
     */
    public void close() {
        if (dialog != null) {
            dialog.dismissMyDialog();
            dialog = null;
        }
        dismissProgressDialog();
        if (context != null) {
            context = null;
        }
        // 将LoginDialog实例清掉
        instance = null;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (submitButton == null)
            return;
        String username = userIdInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        // Both fields are re-read on every change to either one, because a single watcher serves
        // both inputs. The colours come from the application instance rather than from the context
        // field.
        if (TextUtils.isEmpty(username)||TextUtils.isEmpty(pwd)) {
            submitButton.setEnabled(false);
            submitButton.setBackgroundColor(AppApplication.getInstance().getResources().getColor(R.color.gray_bg));
        }else {
            // 提交按钮可用
            submitButton.setBackgroundColor(AppApplication.getInstance().getResources().getColor(R.color.blue));
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setUserId(String id) {
        // Setting the text fires onTextChanged, which updates the submit button's state to match.
        userIdInput.setText(id);
    }

    public interface LoginListener {
        void loginSubmit(String username, String pwd);
    }

    private static volatile LoginDialog instance;
    public void dismissProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

}
