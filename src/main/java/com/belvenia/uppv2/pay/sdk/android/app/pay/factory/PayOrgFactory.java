/*
 * Maps a payChannel string to a new payment handler instance, one per call, returning null when no
 * branch matches.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory;

import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.qny.QnyPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.wx.WxPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.ysf.YsfPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zfb.ZfbPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zjzf.ZjzfPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.IPayMethods;

/**
 * 支付机构工厂类
 * 对不同的payChannel返回不同的支付实现类
 *
 */
public class PayOrgFactory
{
	/**
	 * 根据支付渠道进行分发
	 * @param payChannel 支付渠道
	 * @return 对应的支付实现类，未知渠道返回null
	 */
	public static IPayMethods newPayOrg(String payChannel) {
		IPayMethods payOrg = null;
		
		if ("WXAPP".equals(payChannel)) // 微信支付
		{
			payOrg = newWxPayOrg();	
		} 
		else if ("ALIPAYAPP".equals(payChannel)) // 支付宝支付
		{
			payOrg = newZfbPayOrg();	
		} 
		else if ("GRCBAPP".equals(payChannel)) // 黔农云支付
		{
			payOrg = newQnyPayOrg();	
		} 
		else if ("UNIONPAY_CLOUD_FLASH_APP".equals(payChannel) || "ZJZF_YSFAPP".equals(payChannel)) // 云闪付支付
		{
			payOrg = newYsfPayOrg();	
		} 
		else if (payChannel.startsWith("ZJZF_")) // 资金账户直接支付
		{
			payOrg = newZJPayOrg();	
		}
		// Null for unmatched channels such as an empty string, so callers must handle a missing
		// handler.
		return payOrg;
	}
	
	/**
	 * 获取微信支付实现类
	 */
	private static IPayMethods newWxPayOrg()
	{
		return new WxPay();
	}
	
	/**
	 * 获取支付宝支付实现类
	 */
	private static IPayMethods newZfbPayOrg()
	{
		return new ZfbPay();
	}
	
	/**
	 * 获取黔农云支付实现类
	 */
	private static IPayMethods newQnyPayOrg()
	{
		return new QnyPay();
	}
	
	/**
	 * 获取云闪付支付实现类
	 */
	private static IPayMethods newYsfPayOrg()
	{
		return new YsfPay();
	}
	
	/**
	 * 获取资金账户支付实现类
	 */
	private static IPayMethods newZJPayOrg()
	{
		return new ZjzfPay();
	}
}
