/*
 * Plain Jackson bean for a login response: the ObjectMapper builds it with the no-argument
 * constructor and fills it through the setters, one JSON key per property of the same name.
 * Callers then read the account back through the getters. It holds no logic of its own.
 */
package com.ixdano.wkw.domain.localreturn;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * What a mobile login (login_local) returned about the account: id, AccountType id, nickname,
 * avatar, mail and mobile. Other fields of the response are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalReturn {

    /**
     * Stays 0 when the response has no "uid" key, since Jackson sets only the keys it finds.
     */
    private long uid;
    /**
     * Raw AccountType id as sent; AccountType.of(type) maps it and returns null for an id with no
     * constant.
     */
    private int type;
    private String nickname;
    private String headurl;
    private String mail;
    private String mobile;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
