/*
 * Holds one cart entry: its item id, count, the Date it was added and its chosen options. All four
 * fields are objects with no initialiser, so every getter returns null until its setter runs. The
 * options list is kept by reference, as given.
 */
package com.evsatia.mekong.models;

import java.util.Date;
import java.util.List;

/** A row of the local shopping cart (DatabaseHandler.addShoppingCart). */
public class Cart {
	Long itemId;
	Long count;
	Date regDt;
	List<SelectedOption> selectedOptions;

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	public Date getRegDt() {
		return regDt;
	}

	public void setRegDt(Date regDt) {
		this.regDt = regDt;
	}

	public List<SelectedOption> getSelectedOptions() {
		return selectedOptions;
	}

	public void setSelectedOptions(List<SelectedOption> selectedOptions) {
		this.selectedOptions = selectedOptions;
	}
}
