/*
 * Shows a bundled local HTML page in a full-screen web view under a header bar whose title is the
 * privacy policy or the user agreement, chosen by the boolean "isPrivacy" intent extra. initData
 * fills in the title and the page address, and initUi then lays out the header and loads that
 * address, so it relies on initData having run first.
 */
package com.norledor.cyb.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.norledor.cyb.R;
import com.norledor.cyb.appCommon.base.BaseActivity;
import com.norledor.cyb.appCommon.utils.DeviceUtil;
import com.norledor.cyb.ui.base.X5WebView;

public class ClauseWebActivity extends BaseActivity {

    @BindView(R.id.full_web_webview)
    X5WebView mWebView;

    @BindView(R.id.web_back_rly)
    View mHeaderBar;

    @BindView(R.id.headbar_lef_igv)
    ImageView mIvBack;

    @BindView(R.id.headbar_home_page_igv)
    ImageView mHeaderHome;

    @BindView(R.id.headbar_title_tv)
    TextView mTitleTv;

    private String pageUrl = null;

    @Override
    public int initContentView() {
        return R.layout.sub_page_activity;
    }

    @Override
    public void initData() {
        // A missing extra counts as false, which selects the user agreement title.
        boolean isPrivacy = getIntent().getBooleanExtra("isPrivacy",false);
        if (isPrivacy){
            mTitleTv.setText("隐私政策");
        }else {
            mTitleTv.setText("用户协议");
        }

        pageUrl = "file:///android_asset/privacy.html";

    }

    @Override
    public void initUi() {
        // Pushes the header below the status bar with a top margin equal to the status bar's
        // height in pixels.
        DeviceUtil.setMargins(mHeaderBar,0,DeviceUtil.getStatusBarHeightPx(ClauseWebActivity.this),0,0);
        mHeaderHome.setVisibility(View.INVISIBLE);
        mWebView.loadUrl(pageUrl);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


}
