/*
 * Wraps URLEncoder and URLDecoder with UTF-8, returning an empty string for null or empty input
 * and on any failure instead of throwing.
 */
package com.norrorix.education.store.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * url解码编码
 */
public class UrlCodec {
	/**
	 * url解码
	 * @param data
	 * @return 解码结果，为空或失败时返回空串
	 */
	public static String decode(String data){
		
		String decodeStr = "";
		if (!TextUtils.isEmpty(data)){
			try {
				decodeStr = URLDecoder.decode(data,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				System.out.println("Base64Util.deCode()"+e.toString());
			} catch (IllegalArgumentException e) {
				// A malformed escape such as a lone "%" throws IllegalArgumentException, which
				// also ends in "".
				System.out.println("Base64Util.deCode()"+e.toString());
			}
		}
		return decodeStr;
	}
	
	/**
	 * url编码
	 * @param data
	 * @return 编码结果，为空或失败时返回空串
	 */
	public static String encode(String data){
		
		String encodeStr = "";
		if (!TextUtils.isEmpty(data)){
			try {
				// Encoding uses form rules, so a space becomes "+" rather than "%20".
				encodeStr = URLEncoder.encode(data,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				System.out.println("Base64Util.deCode()"+e.toString());
			}
		}
		return encodeStr;
		
	}

}
