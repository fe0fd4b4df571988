/*
 * Base for the app's screens: onCreate registers the page with AppManager, sets the layout from
 * initContentView, binds views, then runs initData and initUi in that order, while onDestroy
 * unregisters it and dismisses the loading dialog. It also supplies IBaseView's navigation helpers
 * and toasts.
 */
package com.norledor.cyb.appCommon.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.norledor.cyb.appCommon.widget.Loading;

import butterknife.ButterKnife;

/**
 * 所有页面的基类：设置布局、绑定控件，再依次调用initData和initUi
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseView {
    protected Activity act;
    protected Loading mLoading;

    public abstract int initContentView();

    public abstract void initData();

    public abstract void initUi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        mLoading = new Loading(this);
        AppManager.getAppManager().addActivity(this);
        // Views must exist before ButterKnife binds them, and both hooks run after binding, so
        // initData may already use bound views.
        setContentView(initContentView());
        ButterKnife.bind(this);
        initData();
        initUi();
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onCreate, so AppManager holds no destroyed pages.
        AppManager.getAppManager().removeActivity(this);
        mLoading.dismiss();
        super.onDestroy();
    }

    /**
     * 状态栏文字颜色：0 深色文字，1 浅色文字
     */
    public void changeAndroidStatusBarStyle(int style) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // LIGHT_STATUS_BAR asks for dark status bar icons and text; any style other than 0
            // clears it, and below API 23 nothing changes.
            if (style == 0) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Each skipActivity finishes the activity passed in, which need not be this one, after
     * starting the next page.
     */
    @Override
    public void skipActivity(Activity activity, Class<?> cls) {
        showActivity(activity, cls);
        activity.finish();
    }

    @Override
    public void skipActivity(Activity activity, Intent intent) {
        showActivity(activity, intent);
        activity.finish();
    }

    @Override
    public void skipActivity(Activity activity, Class<?> cls, Bundle bundle) {
        showActivity(activity, cls, bundle);
        activity.finish();
    }

    @Override
    public void showActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    @Override
    public void showActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void showActivity(Activity activity, Class<?> cls, Bundle bundle) {
        // The bundle's entries are copied into the intent's extras for the started page.
        Intent intent = new Intent(activity, cls);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
