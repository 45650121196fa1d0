/*
 * Mutable holder of the current session's account. Screens write the public fields directly and
 * the private ones through setters. uid is reachable both ways, and both routes change the same
 * field.
 */
package com.ixdano.wkw.domain.user;

import com.ixdano.wkw.activity.book.TargetListFragment;
import com.ixdano.wkw.enums.LoginType;

import java.util.ArrayList;

/**
 * The logged-in user (ApplicationDataController.getApplicationData.userLogin): filled by the login
 * and registration screens from the account bundle and the third-party SDK, cleared in part by
 * ErrorCatch when a third-party account is unknown.
 */
public class UserLogin {

    /** Account id; 0 until a login succeeds. */
    public long uid;
    /**
     * Both null until a login or registration fills them.
     */
    public String mob;
    public String mail;
    /** The user's targets ("tars" of the account bundle); empty until a login fills it. */
    public ArrayList<TargetListFragment.TargetNewEntry> targets = new ArrayList<TargetListFragment.TargetNewEntry>();
    /**
     * Null until a login sets it; LoginType has only MAIL and MOBILE.
     */
    public LoginType type;

    private String nickname;
    private String headurl;
    /**
     * Null until set; the class shows a setter for it but no getter.
     */
    private String openid;
    /** AccountPlatform id of a third-party login, 0 for mail or mobile. */
    private int platform;
    /** AccountSource id of the client that registered. */
    private int source;
    /**
     * Null until setDevice is called.
     */
    private String device;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
