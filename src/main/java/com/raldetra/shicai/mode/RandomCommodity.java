/*
 * Read-only shake result: the item's name, image, link and prices, together with the mall it came
 * from. Prices are strings, and price and oldPrice are never compared or converted here.
 */
package com.raldetra.shicai.mode;

/** 随机商品 (Base.randomCommodity): 摇一摇摇到的商品及其商城 */
public class RandomCommodity {
	public String getCommodityName() {
		return commodityName;
	}
	public String getImg() {
		return img;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public String getPrice() {
		return price;
	}
	public String getOldPrice() {
		return oldPrice;
	}
	public String getPlatform() {
		return platform;
	}
	public String getpName() {
		return pName;
	}
	public String getpLogo() {
		return pLogo;
	}
	private String commodityName;
	private String img;
	private String linkUrl;
	private String price;
	private String oldPrice;
	private String platform;
	private String pName;
	private String pLogo;
}
