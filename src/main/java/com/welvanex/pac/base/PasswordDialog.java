/*
 * Builds and shows an AlertDialog with a message, a password field and YES/NO buttons, then
 * reports the outcome through three callback interfaces. YES compares the trimmed field text with
 * a fixed string on a new background thread, then calls either the confirm or the failure
 * listener. NO calls the cancel listener on the UI thread. The dialog is already visible when the
 * constructor returns, so the chained setters must run right after construction.
 */
package com.welvanex.pac.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welvanex.pac.R;

public class PasswordDialog {
    /**
     * Default hint; the constructor may replace it before applying it to the field.
     */
    private String hint = "Please enter a password for verification. " ;
    private EditText input;
    private Context context;

    private CancelListener cancelListener;

    private ConfirmListener confirmListener;

    private VerificationFailedListener verificationFailedListener;


    /**
     * The dialog is shown before the EditText is looked up, because the dialog's views only exist
     * once show() has built it. The hint switches to Chinese only when AppConfig.language is 1.
     */
    public PasswordDialog(Context context, String dialogString) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = View.inflate(context, R.layout.dialog_ed,null);
        builder.setMessage(dialogString)
                .setView(view)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Listeners run on this worker thread, not the main thread, so a listener
                        // that touches views must post back to the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // trim ignores surrounding spaces. confirmListener and
                                // verificationFailedListener are called without a null check, so
                                // both must be set before YES is pressed.
                                if(!TextUtils.isEmpty(input.getText().toString().trim()) && input.getText().toString().trim().equals("admin"))
                                {
                                    confirmListener.onConfirmListener();
                                }else {
                                    verificationFailedListener.onVerificationFailedListener();

                                }
                            }
                        }).start();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel listener is optional; with none set, NO only closes the
                        // dialog.
                        if (cancelListener != null) {
                            cancelListener.onCancelListener();
                        }
                    }
                });

        // Create and show the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();
        if (AppConfig.language == 1){
            hint = "请输入密码进行验证. ";
        }
        input = dialog.findViewById(R.id.dialog_ed);
        input.setHint(hint);
    }

    /**
     * Each setter returns this so calls can be chained onto the constructor.
     */
    public PasswordDialog setOnClickConfirmListener(ConfirmListener confirmListener){
        this.confirmListener = confirmListener;
        return this;
    }
    public PasswordDialog setOnClickCancelListener(CancelListener onClickCancelListener){
        this.cancelListener = onClickCancelListener;
        return this;
    }
    public PasswordDialog setOnVerificationFailedListener(VerificationFailedListener verificationFailedListener){
        this.verificationFailedListener = verificationFailedListener;
        return this;
    }

    public interface ConfirmListener {
        void onConfirmListener();
    }
    public interface VerificationFailedListener {
        void onVerificationFailedListener();
    }


    public interface CancelListener {
        void onCancelListener();
    }

}
