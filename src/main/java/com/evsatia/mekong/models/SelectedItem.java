/*
 * Holds an ordered item's id, price, count and chosen options. itemId and price are boxed Longs
 * and options is a list, and all three are null until set. count is an int that starts at 0.
 */
package com.evsatia.mekong.models;

import java.util.List;

/** An ordered item with its count and chosen options, sent as "items" of an order. */
public class SelectedItem {
	Long itemId;
	Long price;
	int count;
	List<SelectedOption> options;

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public Long getPrice() {
		return price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<SelectedOption> getOptions() {
		return options;
	}

	public void setOptions(List<SelectedOption> options) {
		this.options = options;
	}
}
