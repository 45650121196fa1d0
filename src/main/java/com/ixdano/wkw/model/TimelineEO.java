/*
 * Holds one timeline entry read from a JsonStreamReader through its keyed readString and readInt
 * calls. createByJson returns null for a null stream and otherwise sets only three fields. Nothing
 * here assigns type, the book fields, duration, pages or school, so their getters return 0 or
 * null.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.template.SchoolEO;
import com.ixdano.wkw.utils.json.JsonStreamReader;

public class TimelineEO {
	private String profileImageUrl;
	private String screenName;		// screen_name
	private int type;				
	private String bookName;
	private String bookImageUrl;
	private Integer duration;
	private String pages;
	private Integer createdAt;
	
	private SchoolEO school;
	
	/**
	 * The keys differ from the field names: profileImageUrl is read from "uid" and createdAt from
	 * "createat".
	 */
	public static TimelineEO createByJson(JsonStreamReader stream) {
		TimelineEO item = stream.isNull() ? null : new TimelineEO();
		if (item == null) {
			return null;
		}
		
		item.profileImageUrl = stream.readString("uid");
		item.screenName = stream.readString("screen_name");
		item.createdAt = stream.readInt("createat");
		
		return item;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getScreenName() {
		return screenName;
	}

	public Integer getCreatedAt() {
		return createdAt;
	}

	public int getType() {
		return type;
	}

	public String getBookImageUrl() {
		return bookImageUrl;
	}

	public String getBookName() {
		return bookName;
	}

	public Integer getDuration() {
		return duration;
	}

	public String getPages() {
		return pages;
	}

	public SchoolEO getSchool() {
		return school;
	}

}
