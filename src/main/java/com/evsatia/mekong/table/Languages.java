/*
 * The two languages that UIStringTable.requestUpdate can fill text for.
 */
package com.evsatia.mekong.table;

public enum Languages {
	KOR, USA
}
