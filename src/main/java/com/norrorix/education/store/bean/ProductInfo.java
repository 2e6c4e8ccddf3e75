/*
 * Describes one purchasable product with integer ids and amounts, a double money amount, and text;
 * mTip alone has no default and starts null.
 */
package com.norrorix.education.store.bean;

import java.io.Serializable;

/*
 * 商品信息
 *
 */
public class ProductInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int mType;
	public int mProductId;
	public int mUserId;
	public int mExtraParam;
	public int mCoin;
	public double mSpendMoney;
	public String mName = "";
	public String mDescription = "";
	public String mTip;
	
}
