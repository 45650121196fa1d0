/*
 * Maps one JSON account object onto public fields through the static factory createByJson, with
 * getters that return those fields as stored. A null JSON value yields null; the type comes from
 * an integer code through AccountType.of and the school from a nested school element.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.enums.AccountType;
import com.ixdano.wkw.template.SchoolEO;
import com.ixdano.wkw.utils.json.JsonStreamReader;

public class AccountEO {
    public long accountId;
    /**
     * Not read by createByJson, so it stays 0 unless assigned directly.
     */
    public int schoolId ;
    public AccountType accountType;
    public String nickname;
    public String headImageUrl;
    public String mail;
    public String mobile;
    public int attribute;
    public SchoolEO school ;
    public static AccountEO createByJson(JsonStreamReader reader) {
        AccountEO item;
        if (reader.isNull())
            item = null;
        else {
            item = new AccountEO();
            item.accountId = reader.readLong("uid");
            item.accountType = AccountType.of(reader.readInt("type"));
            item.attribute = reader.readInt("attr");
            item.nickname = reader.readString("nickname");
            item.headImageUrl = reader.readString("headurl");
            item.mail = reader.readString("mail");
            item.mobile = reader.readString("mobile");
            // The nested school element goes to SchoolEO.createByJson, so the null handling of
            // that method applies to the school.
            item.school = SchoolEO.createByJson(reader.readElement("school"));
        }
        return item;
    }

    public long getAccountId() {
        return accountId;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public int getAttribute(){return  attribute;};

    public String getNickname() {
        return nickname;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getMail() {
        return mail;
    }

    public String getMobile() {
        return mobile;
    }

    public int getSchoolId(){
        return schoolId;
    }



    public SchoolEO getSchool(){
        return school;
    }
}
