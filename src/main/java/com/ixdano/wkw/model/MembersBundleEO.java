/*
 * Builds a serializable list of group members from JSON text whose "members" array holds objects
 * with an "attr" number, a "j_time" string and a nested "account" object. createByJson is the only
 * entry point. It returns null for a null stream. Otherwise it parses each array element into a
 * Members that owns a freshly built Account, and appends them in array order. Each key is read
 * with a strict getter, so parsing stops at the first missing or mistyped key.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersBundleEO implements Serializable {

	public List<Members> members;
	
	
	public static class Account implements Serializable {
		
		public long uid;
		public String uid_str;
		public String nickname;
		public String headurl;
		
		public long getUid() {
			return uid;
		}
		public String getUid_str() {
			return uid_str;
		}
		public String getNickname() {
			return nickname;
		}
		public String getHeadurl() {
			return headurl;
		}
		
	}
	
	public static class Members implements Serializable {
		
		
		public int attr;
		public String j_time;
		public Account account;
		
		public int getAttr() {
			return attr;
		}
		public String getJ_time() {
			return j_time;
		}
		public Account getAccount() {
			return account;
		}
	}
	
	public List<Members> getMembers() {
		return members;
	}
	
	
	/**
	 * Any exception during parsing is printed and swallowed. Callers therefore get a non-null
	 * bundle whenever the stream is not null, and its list may be empty or hold only the members
	 * read before the failure.
	 */
	public static MembersBundleEO createByJson(JsonStreamReader stream) {

		MembersBundleEO item = stream.isNull() ? null : new MembersBundleEO();
		if (item == null) {
			return null;
		}
		item.members = new ArrayList<MembersBundleEO.Members>();
		
		if(item.members.size() > 0){
			item.members.clear();
		}
		
		try {
			JSONObject root = new JSONObject(stream.toString());
			JSONArray array = root.getJSONArray("members");
	
			for (int i = 0; i < array.length(); i++) {
				MembersBundleEO.Members members = new MembersBundleEO.Members();
				MembersBundleEO.Account account = new MembersBundleEO.Account();
				
				// Each element is turned back into a string and re-parsed into a new JSONObject
				// before its keys are read.
				JSONObject jsonobj = new JSONObject(array.get(i).toString());
				JSONObject accountObj = jsonobj.getJSONObject("account");
				
				account.uid = accountObj.getLong("uid");
				account.uid_str = accountObj.getString("uid_str");
				account.nickname = accountObj.getString("nickname");
				account.headurl = accountObj.getString("headurl");
				
				members.attr = jsonobj.getInt("attr");
				members.j_time = jsonobj.getString("j_time");
				members.account = account;
				
				item.members.add(members);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;

	}

}
