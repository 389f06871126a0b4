/*
 * Carries the application settings as plain fields with getters and setters. The String fields
 * have no initialiser and start as null. dataVersion and lastCheckedNoticeSeq start at 0, so a
 * fresh instance reports 0 for both until they are set.
 */
package com.evsatia.mekong.models;

/** The one row of the local `application` table (DatabaseHandler). */
public class ApplicationInformation {
	String version;
	String language;
	String push;
	int dataVersion;
	int lastCheckedNoticeSeq;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getPush() {
		return push;
	}

	public void setPush(String push) {
		this.push = push;
	}

	public int getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(int dataVersion) {
		this.dataVersion = dataVersion;
	}

	public int getLastCheckedNoticeSeq() {
		return lastCheckedNoticeSeq;
	}

	public void setLastCheckedNoticeSeq(int lastCheckedNoticeSeq) {
		this.lastCheckedNoticeSeq = lastCheckedNoticeSeq;
	}
}
