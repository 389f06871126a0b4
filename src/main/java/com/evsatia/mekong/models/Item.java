/*
 * Product data: id, titles, current and original price, images, detail lines and selectable
 * options, all package-private and without accessors.
 */
package com.evsatia.mekong.models;

import java.util.List;

public class Item {
	Long itemId;
	String title;
	String subTitle;
	String highlight;
	Long price;
	Long originalPrice;
	String titleImg;
	List<String> images;
	List<String> details;
	List<Option> options;
	
	public class Option {
		String name;
		String value;
		String type;
		List<String> list;
	}
}
