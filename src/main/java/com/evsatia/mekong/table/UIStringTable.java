/*
 * Maps UI string keys to display text for one language. requestUpdate overwrites the four entries
 * with KOR or USA text and then calls the base method, which runs the callback. getValue returns
 * "" for a missing key, never null.
 */
package com.evsatia.mekong.table;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class UIStringTable extends TableBase {
	private static final long serialVersionUID = 2958905852116393571L;
	
	/**
	 * Version starts at "0", and no code in this class changes it.
	 */
	public String Version = "0";

	public static final String strUserAccount = "strUserAccount";
	public static final String strShopping = "strShopping";
	public static final String strInformation = "strInformation";
	public static final String strBoard = "strBoard";
	
	/**
	 * The map is part of the serialized state, so the text from the last update is kept when the
	 * table is saved and loaded again.
	 */
	protected HashMap<String, String> _table = new HashMap<String, String>();

	@Override
	public void requestUpdate(Languages lang,
			Callable<Void> onReceivedEventHandler) throws Exception {
		// Switching on a null lang throws NullPointerException, so neither the table nor the
		// callback is updated.
		switch (lang) {
		case KOR:
			_table.put(strUserAccount, "사용자정보");
			_table.put(strShopping, "쇼핑");
			_table.put(strInformation, "정보");
			_table.put(strBoard, "게시판");
			break;
		case USA:
			_table.put(strUserAccount, "User Account");
			_table.put(strShopping, "Shopping");
			_table.put(strInformation, "Information");
			_table.put(strBoard, "Board");
			break;
		}

		super.requestUpdate(lang, onReceivedEventHandler);
	}

	public String getValue(String key) {
		return _table.containsKey(key) ? _table.get(key) : "";
	}
}
