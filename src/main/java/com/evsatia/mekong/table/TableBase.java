/*
 * Base for serializable tables. requestUpdate does nothing by default except run the callback.
 * When the garbage collector finalizes a table, it is saved through ClassSerializer under its
 * runtime class, which is the class Tables later loads.
 */
package com.evsatia.mekong.table;

import com.evsatia.mekong.base.ClassSerializer;

import java.io.Serializable;
import java.util.concurrent.Callable;

public abstract class TableBase implements Serializable {
	private static final long serialVersionUID = 5945240372727115464L;

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		ClassSerializer.save(this.getClass(), this);
	}

	public void requestUpdate(Languages lang,
			Callable<Void> onReceivedEventHandler) throws Exception {
		if (onReceivedEventHandler != null)
			onReceivedEventHandler.call();
	}
}
