/*
 * Shows a non-cancellable CustomDialog holding a BaseProgressBar and a text line of the form
 * "label( progress/max )". The expected call order is the constructor, then setMax, setShowText
 * and the button texts, then create(), show() and setProgress. create() triggers
 * initCustomLayoutView, which binds the views and applies max; setProgress does nothing before
 * that.
 */
package com.welvanex.pac.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welvanex.pac.R;

public class ProgressDialogWrapper implements CustomDialog.DialogButtonListener,CustomDialog.CustomLayoutListener {
    private CustomDialog dialog;
    private View contentView;
    private Context context;
    private BaseProgressBar progressBar;
    private volatile int max = 100;
    private String showText = "";
    private TextView infoText;

    @Override
    public void initCustomLayoutView(View contentView) {
        Log.i("MyProgressBar","---->initCustomLayoutView");
        this.contentView = contentView;
        progressBar = contentView.findViewById(R.id.progressBar1);
        infoText = contentView.findViewById(R.id.tv_info);
        // max is copied to the bar only here, so a later setMax changes the text's denominator but
        // not the bar.
        progressBar.setMax(max);
    }

    @Override
    public void onCustomLayoutViewEvent(View contentView) {
        Log.i("MyProgressBar","---->onCustomLayoutViewEvent：");
    }

    @Override
    public void submit(View v) {

    }

    @Override
    public void cancel() {
    }

    public ProgressDialogWrapper(Context context) {
        Log.i("MyProgressBar","---->MyProgressBar");
        this.context = context;
        dialog = new CustomDialog(context);
        dialog.setMyContentView(R.layout.my_progressbar_layout);
        dialog.setMyDialogCustomLayoutInterface(this);
        dialog.setMyCancelable(false);
    }

    public ProgressDialogWrapper create() {
        Log.i("MyProgressBar","---->create");
        if (dialog != null) {
            dialog.createMyDialog();
        }
        return this;
    }

    public void show() {
        Log.i("MyProgressBar","---->show");
        if (dialog != null) {
            dialog.showMyDialog();
        }
    }

    public void dismiss() {
        Log.i("MyProgressBar","---->dismiss");
        if (dialog != null) {
            dialog.dismissMyDialog();
        }
    }

    public ProgressDialogWrapper setShowText(String showText) {
        Log.i("MyProgressBar","---->setShowTex："+showText);
        this.showText = showText;
        return this;
    }

    public ProgressDialogWrapper setMax(int max) {
        Log.i("MyProgressBar","---->setMax："+max);
        this.max = max;
        return this;
    }

    public ProgressDialogWrapper setProgress(int progress) {
        Log.i("MyProgressBar","---->setProgress："+progress);
        if (infoText != null && progressBar != null) {
            // With label "Uploading", progress 3 and max 10, this shows "Uploading( 3/10 )" and
            // the bar reads 30%.
            infoText.setText(showText + "( " + progress + "/" + this.max + " )");
            progressBar.setProgress(progress);
        }
        return this;
    }

    public ProgressDialogWrapper setBtnCancel(String cancelText) {
        Log.i("MyProgressBar","---->setBtnCancel："+cancelText);
        if (dialog != null){
            // Once this object is the button listener, a click runs its empty submit or cancel,
            // and the dialog stays open until dismiss() is called.
            dialog.setMyDialogBtnInterface(this);
            // Button text takes effect only if set before create(), since CustomDialog reads it
            // while building.
            dialog.setCancelButtonText(cancelText);
        }
        return this;
    }

    public ProgressDialogWrapper setBtnOk(String okText) {
        if (dialog != null){
            dialog.setMyDialogBtnInterface(this);
            dialog.setSubmitButtonText(okText);
        }
        return this;
    }
}
