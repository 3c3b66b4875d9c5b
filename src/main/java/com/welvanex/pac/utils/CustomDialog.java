/*
 * A configurable dialog built in two phases: the fluent setters only store options in fields, and
 * createMyDialog then applies them to the views of the fixed layout and sizes the window. A setter
 * called after createMyDialog has no visible effect until createMyDialog runs again. A caller can
 * supply its own content view with a CustomLayoutListener to bind it, and a DialogButtonListener
 * that takes over the cancel and submit clicks. showMyDialog and dismissMyDialog do nothing when
 * the dialog is already in the requested state.
 */
package com.welvanex.pac.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvanex.pac.R;

public class CustomDialog extends Dialog {
    /**
     * A null button text hides that button; when both are null, the whole bottom bar is hidden.
     */
    private String cancelText = null, submitText = null;
    private View contentView;
    private Context context;
    private String message, title;
    private TextView btnCancel, btnSubmit;
    private RelativeLayout root;
    private boolean cancelable = true;
    private DialogButtonListener buttonListener;
    private boolean centerGravity = true;
    /**
     * Zero keeps the content container's layout height; any other value replaces it as the
     * LayoutParams height.
     */
    private int contentHeight = 0;
    private CustomLayoutListener layoutListener;
    private TextView messageView;
    private LinearLayout bottomBar;
    private TextView titleView;
    private FrameLayout contentContainer;
    public CustomDialog(Context context) {
        // The layout is set and the views are bound here, so every view field is ready before any
        // setup method runs.
        super(context, R.style.Dialog);
        this.context = context;
        setContentView(R.layout.layout_custom_dialog);
        bindViews();
    }

    public CustomDialog createMyDialog() {
        // Back-key cancelling follows setMyCancelable, but touching outside the dialog never
        // closes it.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        // Order matters here. setupTitle paints the root white when a title exists, and
        // setupCustomLayout later makes it transparent when a content view exists, so a custom
        // view overrides the title's background.
        setupTitle();
        setupMessage();
        setupCancelButton();
        setupSubmitButton();
        setupCustomLayout();
        updateBottomVisibility();
        resizeDialogWindow();
        return this;
    }

    /**
     * Change the title of the dialog
     *
     * @methodsName: setTitle
     */
    public CustomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CustomDialog setGravity(boolean centerGravity) {
        this.centerGravity = centerGravity;
        return this;
    }

    public CustomDialog setSubmitButtonText(String submitButtonText) {
        this.submitText = submitButtonText;
        return this;
    }

    public CustomDialog setCancelButtonText(String cancelButtonText) {
        this.cancelText = cancelButtonText;
        return this;
    }

    /**
     * Set button click event listener
     *
     * @methodsName: setMyDialogBtnInterface
     */
    public CustomDialog setMyDialogBtnInterface(DialogButtonListener dialogButtonListener) {
        this.buttonListener = dialogButtonListener;
        return this;
    }

    /**
     * Set the interface handling custom layout
     *
     * @methodsName: setMyDialogCustomLayoutInterface
     */
    public CustomDialog setMyDialogCustomLayoutInterface(CustomLayoutListener customLayoutListener) {
        this.layoutListener = customLayoutListener;
        return this;
    }

    public CustomDialog setContentViewHeight(int height) {
        this.contentHeight = height;
        return this;
    }

    public CustomDialog setMyCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Set the View parameters directly with the View
     *
     * @methodsName: setMyContentView
     */
    public CustomDialog setMyContentView(View view) {
        this.contentView = view;
        return this;
    }

    /**
     * Set the content view by inflating the given layout id
     *
     * @param layoutId id
     * @methodsName: setMyContentView
     */
    public CustomDialog setMyContentView(int layoutId) {
        this.contentView = View.inflate(context, layoutId, null);
        return this;
    }

    private void bindViews() {
        titleView = findViewById(R.id.title);
        bottomBar = findViewById(R.id.bottom_btn);
        btnCancel = findViewById(R.id.btn_cancel);
        btnSubmit = findViewById(R.id.btn_submit);
        root = findViewById(R.id.dia);
        messageView = findViewById(R.id.tv_message);
        contentContainer = findViewById(R.id.content_view);
    }

    private void resizeDialogWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window width is 90% of the display width, truncated: a 1080 px wide display gives
        // 972 px. The height wraps its content.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    private void updateBottomVisibility() {
        if (cancelText == null && submitText == null) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    private void setupCustomLayout() {
        if (contentView == null)
            return;
        // initCustomLayoutView runs before the view is attached, so it can only look up and
        // prepare children; onCustomLayoutViewEvent runs after the view has been added to the
        // container.
        if (layoutListener != null)
            layoutListener.initCustomLayoutView(contentView);
        if (contentHeight != 0) {
            ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();
            layoutParams.height = contentHeight;
            contentContainer.setLayoutParams(layoutParams);
        }
        root.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        // Clearing the container first keeps a repeated createMyDialog from stacking a second copy
        // of the content view.
        contentContainer.removeAllViews();
        contentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (layoutListener != null)
            layoutListener.onCustomLayoutViewEvent(contentView);
    }

    private void setupCancelButton() {
        if (cancelText == null) {
            btnCancel.setVisibility(View.GONE);
            return;
        }
        btnCancel.setText(cancelText);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a button listener, the click is handed over and the dialog stays open
                // unless the listener closes it; without one, the click simply closes the dialog.
                if (buttonListener != null) {
                    buttonListener.cancel();
                } else {
                    dismissMyDialog();
                }
            }
        });
    }

    private void setupSubmitButton() {
        if (submitText == null) {
            btnSubmit.setVisibility(View.GONE);
            return;
        }
        btnSubmit.setText(submitText);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    // The submit callback receives the custom content view, or null if none was
                    // set, so the listener can read input from it.
                    buttonListener.submit(contentView);
                } else {
                    dismissMyDialog();
                }
            }
        });
    }

    private void setupTitle() {
        if (title == null) {
            titleView.setVisibility(View.GONE);
            return;
        }
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        root.setBackgroundColor(Color.WHITE);
    }

    private void setupMessage() {
        if (message == null) {
            messageView.setVisibility(View.GONE);
            return;
        }
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        // Only the message follows setGravity: true centres it, and false aligns it to the start
        // edge while keeping it vertically centred.
        messageView.setGravity(centerGravity ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
    }

    /**
     * Display support methods
     *
     * @methodsName: showMyDialog
     */
    public void showMyDialog() {
        if (isShowing()) {
            return;
        }
        this.show();
    }

    /**
     * Off display support methods
     *
     * @methodsName: dismissMyDialog
     */
    public void dismissMyDialog() {
        if (!isShowing()) {
            return;
        }
        // cancel() notifies any OnCancelListener before dismissing, unlike a plain dismiss().
        cancel();
    }

    /**
     * Custom control interface
     *
     * @ClassName: CustomLayoutListener
     */
    public interface CustomLayoutListener {
        /**
         * Initialize the UI interface
         */
        public void initCustomLayoutView(View contentView);

        /**
         * Initialize the event
         */
        public void onCustomLayoutViewEvent(View contentView);
    }

    /**
     * Button click event listener
     *
     * @ClassName: DialogButtonListener
     */
    public interface DialogButtonListener {
        public void submit(View v);

        public void cancel();
    }

}
