package com.norledor.cyb.appCommon.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface IBaseView {
    Context getContext();

    /**
     * 跳转界面
     * @param activity 当前上下文对象
     * @param cls  跳转到目标的Activiy对象
     */
    void skipActivity(Activity activity, Class<?> cls);

    /**
     * 跳转界面
     * @param activity 当前上下文对象
     * @param intent 跳转信息
     */
    void skipActivity(Activity activity, Intent intent);

    /**
     * 跳转界面
     * @param activity 当前上下文对象
     * @param cls  跳转到目标的Activiy对象
     * @param bundle 传递的数据
     */
    void skipActivity(Activity activity, Class<?> cls, Bundle bundle);
    /**
     * 跳转界面
     * @param activity 当前上下文对象
     * @param cls  跳转到目标的Activiy对象
     */
    void showActivity(Activity activity, Class<?> cls);

    /**
     * 跳转界面
     * @param activity 当前上下文对象
     * @param intent 跳转信息
     */
    void showActivity(Activity activity, Intent intent);

    /**
     * 跳转界面
     * @param activity 当前上下文对象
     * @param cls 跳转到目标的Activiy对象
     * @param bundle 传递的数据
     */
    void showActivity(Activity activity, Class<?> cls, Bundle bundle);

    void toast(String msg);

}
