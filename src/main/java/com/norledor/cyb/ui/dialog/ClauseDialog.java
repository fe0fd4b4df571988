/*
 * Shows a privacy-consent dialog that only its two buttons can close. The text links to the
 * privacy policy page, which is opened through the hosting Activity with request code 100.
 * Agreeing stores true under agree_msg_value in the agree_msg preferences and then calls
 * onClickAgree; declining stores nothing and calls onClickUnAgree. The listener is optional, and
 * onCreate sets up views, then text, then click handlers, in that order.
 */
package com.norledor.cyb.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.norledor.cyb.R;
import com.norledor.cyb.ui.ClauseWebActivity;

public class ClauseDialog extends Dialog {
    private Context mContext;
    private TextView mContentTv;
    private TextView mRightBtn, mLeftBtn;
    private OnClickBottomListener onClickBottomListener;

    /**
     * The context must be an Activity, since the policy link casts it to one to start the policy
     * page for a result.
     */
    public ClauseDialog(Context context) {
        super(context);
        mContext = context;
    }

    public void setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clause_layout);
        setCanceledOnTouchOutside(false);
        // With both cancel options off, back presses and outside taps do nothing, so the user has
        // to choose through the buttons.
        setCancelable(false);
        initView();
        refreshView();
        initEvent();
    }

    private void initView() {
        mContentTv = findViewById(R.id.dialog_content);
        mRightBtn = findViewById(R.id.dialog_confirm);
        mLeftBtn = findViewById(R.id.dialog_cancel);
    }

    private void refreshView() {
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("欢迎使用储运宝APP。我们非常重视您的个人信息和隐私保护，在您使用“储运宝”服务之前，请您务必审慎《用户隐私政策》，并充分理解协议条款内容。我们将严格按照您同意的各项条款使用您的个人信息，以便为您提供更好的服务。");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Activity ac = (Activity) mContext;
                Intent intent = new Intent(mContext, ClauseWebActivity.class);
                intent.putExtra("isPrivacy", true);
                ac.startActivityForResult(intent, 100);
            }
        };
        // Offsets 49 to 57, end exclusive, cover the bracketed policy title; any edit to the text
        // above means moving these numbers here and in the colour span below.
        style.setSpan(clickableSpan, 49, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textView的单击事件
        mContentTv.setText(style);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        style.setSpan(foregroundColorSpan, 49, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the clickable span react to taps; the final setText
        // shows the text with both the click and colour spans.
        mContentTv.setMovementMethod(LinkMovementMethod.getInstance());
        mContentTv.setText(style);
    }

    private void initEvent() {
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClauseDialog.this.dismiss();

                // apply writes the flag in the background; the dialog is already dismissed before
                // this and the listener runs after it.
                SharedPreferences sp = mContext.getSharedPreferences("agree_msg", Context.MODE_PRIVATE);
                sp.edit().putBoolean("agree_msg_value", true).apply();

                if (onClickBottomListener != null) {
                    onClickBottomListener.onClickAgree();
                }
            }
        });
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClauseDialog.this.dismiss();
                if (onClickBottomListener != null) {
                    onClickBottomListener.onClickUnAgree();
                }
            }
        });
    }

    public interface OnClickBottomListener {
        //点击不同意按钮回调
        void onClickUnAgree();

        //点击同意按钮回调
        void onClickAgree();
    }
}
