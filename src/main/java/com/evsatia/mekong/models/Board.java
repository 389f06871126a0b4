/*
 * Holds one board post as public fields: id, title, body, write time, reply count, writer,
 * attachments and replies, using the nested User, Attach and Reply types. The string constants
 * hold short key names, and they differ from the field names: USER_NAME holds "userId" though it
 * stands for the writer.
 */
package com.evsatia.mekong.models;

import java.util.ArrayList;

public class Board {
	public static final String PROFILE_PHOTO_URL = "prflURL";
	public static final String REPLY_COUNT = "replyCnt";
	public static final String CONTENT_IMAGE = "contentImage";
	public static final String BOARD_ID = "boardId";
	public static final String CONTENTS = "contents"; // body
	public static final String REGESTER_DATETIME = "regDt"; // write time
	public static final String USER_NAME = "userId"; // writer

	public Long id; 
	public String title;
	public String contents;
	public String regDT;
	public Integer replyCnt;
	public User writer;
	public ArrayList<Attach> attach;
	public ArrayList<Reply> reply;
	
	/**
	 * The nested types are non-static inner classes, so each instance needs an enclosing Board to
	 * be created.
	 */
	public class User{
		public String userId;
		public String prflURL;
		public String name;
	}
	
	public class Attach{
		public int displayOrder;
		public String url;
		public String type;
	}
	
	public class Reply{
		public String editDt;
		public String contents;
		public String name;
		public String prflURL;
	}
}
