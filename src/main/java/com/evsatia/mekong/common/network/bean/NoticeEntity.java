/*
 * Mutable record for one notice, with a private field and a getter/setter pair for each value;
 * every setter stores its argument exactly as given, with no checks or conversion.
 */
package com.evsatia.mekong.common.network.bean;

public class NoticeEntity {
  private int NoticeID;
  private int NoticeTypeID;
  private String Title;
  private String Contents;
  /**
   * Stays 0 until setReadCount is called.
   */
  private int ReadCount;
  /**
   * Held as a plain string, so no date parsing or format check happens here.
   */
  private String RegistDT;
public int getNoticeID() {
	return NoticeID;
}
public void setNoticeID(int noticeID) {
	NoticeID = noticeID;
}
public int getNoticeTypeID() {
	return NoticeTypeID;
}
public void setNoticeTypeID(int noticeTypeID) {
	NoticeTypeID = noticeTypeID;
}
public String getTitle() {
	return Title;
}
public void setTitle(String title) {
	Title = title;
}
public String getContents() {
	return Contents;
}
public void setContents(String contents) {
	Contents = contents;
}
public int getReadCount() {
	return ReadCount;
}
public void setReadCount(int readCount) {
	ReadCount = readCount;
}
public String getRegistDT() {
	return RegistDT;
}
public void setRegistDT(String registDT) {
	RegistDT = registDT;
}

}
