/*
 * Builds an account bundle from one JSON object read through JsonStreamReader: the account fields,
 * a list of third-party platform logins, the login time and a list of target entries. createByJson
 * fills every field in one pass and is the only code that sets the nested ThirdAccount fields,
 * which have no setters. A null JSON value yields a null bundle rather than an empty one.
 */
package com.ixdano.wkw.model;

import com.ixdano.wkw.activity.book.TargetListFragment;
import com.ixdano.wkw.enums.AccountPlatform;
import com.ixdano.wkw.utils.DateTimeUtil;
import com.ixdano.wkw.utils.json.JsonStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class AccountBundleEO {
    public static class ThirdAccount {
        private AccountPlatform platform;
        private String openId;
        private boolean isRoot;

        public AccountPlatform getPlatform() {
            return platform;
        }

        public String getOpenId() {
            return openId;
        }

        public boolean isRoot() {
            return isRoot;
        }
    }

    // 一个账户具有本账户号管理
    private AccountEO account;
    /**
     * Initialised here, so the list is empty rather than null when platform_info has no elements
     * or the bundle is built without createByJson.
     */
    private List<ThirdAccount> thirdAccounts = new ArrayList<ThirdAccount>();
    private DateTime loginTime;
    /**
     * Stays null until createByJson assigns a fresh list.
     */
    public ArrayList<TargetListFragment.TargetNewEntry> targets;

    public static AccountBundleEO createByJson(JsonStreamReader reader) {
        AccountBundleEO item;

        if (reader.isNull())
            item = null;
        else {
            item = new AccountBundleEO();

            // The account is read from the same top-level object, not from a nested element, so
            // its keys sit beside platform_info, now and tars.
            item.account = com.ixdano.wkw.model.AccountEO.createByJson(reader);

            for (JsonStreamReader thirdReader : reader
                    .streamElement("platform_info")) {
                ThirdAccount third = new ThirdAccount();

                third.platform = AccountPlatform.of(thirdReader
                        .readInt("platform"));
                third.openId = thirdReader.readString("openid");
                third.isRoot = thirdReader.readBoolean("is_root");

                item.thirdAccounts.add(third);
            }

            // The now field of the payload is taken as the login time and parsed as ISO 8601.
            item.loginTime = DateTimeUtil.parseIso8601DateTime(reader
                    .readString("now"));

            item.targets = new ArrayList<>();
            for (JsonStreamReader tatget : reader
                    .streamElement("tars")) {
                Long id = tatget.readLong("tid");
                String name = tatget.readString("tname");
                String url = tatget.readString("ticon");
                item.targets.add(new TargetListFragment.TargetNewEntry(id,name,url));
            }
        }

        return item;
    }

    public AccountEO getAccount() {
        return account;
    }

    public List<ThirdAccount> getThirdAccounts() {
        return thirdAccounts;
    }

    public DateTime getLoginTime() {
        return loginTime;
    }

    public AccountEO getAccountEO() {
        return account;
    }

    public ArrayList<TargetListFragment.TargetNewEntry> getTargets() {
        return targets;
    }
}
