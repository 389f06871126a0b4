/*
 * Category rows come from DatabaseHandler as maps keyed by an Integer, and each static lookup
 * creates a new handler for its single call. The string setters normalise their input: null or
 * empty becomes "" and every backslash is removed. A getter can only return null for a field whose
 * setter has never run.
 */
package com.evsatia.mekong.models;

import android.content.Context;

import com.evsatia.mekong.base.DatabaseHandler;
import com.evsatia.mekong.util.FormatUtil;

import java.util.Map;

public class Category {
	int displayOrder;
	String code;
	String title;
	String type;
	String event;
	String lnag;
	String subCodes;

	/**
	 * Any exception from the database lookup reaches the caller, unlike in getCategorysDefault.
	 */
	public static Map<Integer, Category> getCategorys(Context context, String type,String lang) {
		DatabaseHandler db = new DatabaseHandler(context);
		return db.getCategorys(type, lang );
	}

	/**
	 * Any exception is printed and swallowed, and the method returns null, so callers must handle
	 * a null map.
	 */
	public static Map<Integer, Category> getCategorysDefault(Context context,
			String type) {
		DatabaseHandler db = new DatabaseHandler(context);
		try {
			return db.getCategorysDefault(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getSubCodes() {
		return subCodes;
	}

	public void setSubCodes(String subcode) {
		// Either branch turns null into "", so replace never runs on null. For example, a\b\c is
		// stored as abc.
		if ((null == subcode) || (FormatUtil.isNullorEmpty(subcode))) {
			subcode = "";
		}

		subcode = subcode.replace("\\","");
		
		this.subCodes = subcode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		if (FormatUtil.isNullorEmpty(code))
			code = "";

		code = code.replace("\\","");
		
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		if (FormatUtil.isNullorEmpty(title))
			title = "";

		title = title.replace("\\","");
		
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		if (FormatUtil.isNullorEmpty(type))
			type = "";

		type = type.replace("\\","");
		
		this.type = type;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		if (FormatUtil.isNullorEmpty(event))
			event = "";

		event = event.replace("\\","");
		
		this.event = event;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	/**
	 * The order value is stored as given, with no range check or normalisation.
	 */
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getLnag() {
		return lnag;
	}

	public void setLnag(String lnag) {
		if (FormatUtil.isNullorEmpty(lnag))
			lnag = "";

		lnag = lnag.replace("\\","");
		
		this.lnag = lnag;
	}
}
