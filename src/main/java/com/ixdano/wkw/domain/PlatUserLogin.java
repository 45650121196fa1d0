package com.ixdano.wkw.domain;

/** 三方登录用户信息 */
public class PlatUserLogin {

	/**
	 * Fields are public and have no setters, so values are assigned directly; the getters only
	 * read them.
	 */
	public String openid; //用户唯一凭证
	public String nickname; //昵称
	public String headurl; //头像地址url
	public String device; //设备类型
	public int platform; //平台类型
	
	/**
	 * @return the openid
	 */
	public String getOpenid() {
		return openid;
	}
	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}
	/**
	 * @return the headurl
	 */
	public String getHeadurl() {
		return headurl;
	}
	/**
	 * @return the device
	 */
	public String getDevice() {
		return device;
	}
	/**
	 * @return the platform
	 */
	public int getPlatform() {
		return platform;
	}
	

}
