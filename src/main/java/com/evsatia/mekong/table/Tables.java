/*
 * Keeps one shared UIStringTable, created lazily. It is loaded through ClassSerializer first, and
 * a new empty table is created only if that returns null. Language switches go through this table.
 */
package com.evsatia.mekong.table;

import com.evsatia.mekong.base.ClassSerializer;

import java.util.concurrent.Callable;

public class Tables {

	/**
	 * Stays null until the first updateAll callback runs.
	 */
	public static Languages currentLanguages;
	
	private static UIStringTable _uIStringTable = null;

	public static UIStringTable getUIStringTable() {
		if (_uIStringTable == null) {
			_uIStringTable = (UIStringTable) ClassSerializer
					.load(UIStringTable.class);
			if (_uIStringTable == null)
				_uIStringTable = new UIStringTable();
		}
		return _uIStringTable;
	}

	public static void updateAll(final Languages lang,
			final Callable<Void> onReceivedEventHandler) throws Exception {
		// The wrapper sets currentLanguages only after the table has filled its text, and then
		// runs the caller's handler. A null handler is allowed.
		getUIStringTable().requestUpdate(lang, new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				Tables.currentLanguages = lang;
				
				if (onReceivedEventHandler != null)
					onReceivedEventHandler.call();

				return null;
			}
		});
	}

}
