/*
 * Stores an option's name, value and added price, all fixed at construction.
 */
package com.evsatia.mekong.models;

/** One chosen option of an item: its name, the value picked or typed, and what it adds to the price. */
public class SelectedOption {
	String name;
	String value;
	Long addPrice;

	public SelectedOption(String name, String value, Long addPrice) {
		this.name = name;
		this.value = value;
		this.addPrice = addPrice;
	}

	/**
	 * This form leaves addPrice null, so getAddPrice can return null.
	 */
	public SelectedOption(String name, String value) {
		this(name, value, null);
	}

	public Long getAddPrice() {
		return addPrice;
	}
}
