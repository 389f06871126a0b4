/*
 * ListView that keeps a count supplied by callers and a typed reference to its RichListAdapter,
 * which setAdapter records alongside the base class's adapter.
 */
package com.evsatia.mekong.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class RichListView extends ListView {
	private int _totalCount = 0;
	private RichListAdapter _listAdapter = null;
	
	public RichListView(Context context) {
		super(context);
	}
	
	public RichListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RichListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public int getTotalCount() {
		return _totalCount;
	}
	
	public void setTotalCount(int totalCount) {
		_totalCount = totalCount;
	}
	
	public RichListAdapter getListAdapter() {
		return _listAdapter;
	}
	
	public void setListAdapter(RichListAdapter listAdapter) {
		_listAdapter = listAdapter;
	}
	
	@Override
	public void setAdapter(ListAdapter adpater) {
		super.setAdapter(adpater);
		
		// The cast requires a RichListAdapter or null; any other adapter throws ClassCastException
		// after super.setAdapter has already taken it.
		setListAdapter((RichListAdapter)adpater);
	}
}
