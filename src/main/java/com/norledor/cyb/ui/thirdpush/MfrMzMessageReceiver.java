package com.norledor.cyb.ui.thirdpush;

import org.android.agoo.mezu.MeizuPushReceiver;

/**
 * 混淆的时候，请将此类加入混淆黑名单
 */
public class MfrMzMessageReceiver extends MeizuPushReceiver {

}
