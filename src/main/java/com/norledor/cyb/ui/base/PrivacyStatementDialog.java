/*
 * Shows a dialog with agree and refuse buttons; touching outside does not cancel it. Each button
 * click goes to the one listener set through setDialogOnClickBottomListener. Title and message are
 * stored by their chained setters and written into the views only in show(), after onCreate has
 * found those views. A null or empty title or message leaves the layout's own text in place.
 */
package com.norledor.cyb.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norledor.cyb.R;

public class PrivacyStatementDialog extends Dialog {
    private Button btnAgree, btnRefuse;
    private TextView dialogTitle, dialogContent;
    private String message;
    private String title;

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    public PrivacyStatementDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacystatement_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    private void initView() {
        btnAgree = findViewById(R.id.btn_agree);
        btnRefuse = findViewById(R.id.btn_refuse);
        dialogTitle = findViewById(R.id.privacy_title);
        dialogContent = findViewById(R.id.privacy_content);
    }


    /**
     * Read at click time, so a listener set after the dialog is shown still gets clicks. While it
     * is null, both buttons do nothing, and neither button dismisses the dialog by itself.
     */
    public OnClickBottomListener onClickBottomListener;

    public void onClickBottomListener(OnClickBottomListener onClickBottomListener){
    }


    private void initEvent() {
        //确定按钮点击事件
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegativeClick();
                }
            }
        });

    }

    /**
     * Runs after super.show() because the first show triggers onCreate, which is what assigns
     * dialogTitle and dialogContent; called earlier, it would find them null.
     */
    private void refreshView() {
        if (!TextUtils.isEmpty(title)){
            dialogTitle.setText(title);
        }
        if (!TextUtils.isEmpty(message)){
            dialogContent.setText(message);
        }
    }
    @Override
    public void show() {
        super.show();
        refreshView();
    }

    public PrivacyStatementDialog setDialogOnClickBottomListener(OnClickBottomListener onClickBottomListener){
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public String getContent() {
        return message;
    }

    /**
     * A message set after show() appears only on the next show() call.
     */
    public PrivacyStatementDialog setMessage(String content) {
        this.message = content;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PrivacyStatementDialog setTitle(String title) {
        this.title = title;
        return this;
    }
}
