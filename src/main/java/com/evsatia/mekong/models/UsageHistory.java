/*
 * Cash and point histories, each a list of dated entries with the change and the running balance,
 * plus the remaining totals.
 */
package com.evsatia.mekong.models;

import java.util.ArrayList;

public class UsageHistory {
	
	public ArrayList<History> cash; 
	public ArrayList<History> point;
	public long cashRemain; 
	public long pointRemain;

	public class History {
		public String date;
		public String descr;
		public long change;
		public long balance;
	}
	
}
