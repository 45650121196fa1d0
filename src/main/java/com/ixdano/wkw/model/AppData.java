/*
 * Keeps the logged-in account bundle in one static slot: login replaces it with a new AppData,
 * logout clears it and returns the previous one, and isLogout reports whether the slot is empty.
 */
package com.ixdano.wkw.model;

/**
 * 持有当前登录的账户数据
 */
public final class AppData {
    private static AppData currentAppData = null;

    private AccountBundleEO accountBundle = null;

    public static AppData getCurrent() {
        return currentAppData;
    }

    public static boolean isLogout() {
        return currentAppData == null;
    }

    /**
     * 以给定账户数据创建新的当前AppData
     *
     * @return 新的当前对象
     */
    public static AppData login(AccountBundleEO accountBundleEO) {
        // A new instance per login means callers still holding the old one keep the previous
        // bundle.
        AppData appData = new AppData();

        appData.accountBundle = accountBundleEO;

        currentAppData = appData;

        return appData;
    }

    /**
     * 退出当前AppData，返回刚刚的当前对象
     *
     * @return null 如果未登录
     */
    public static AppData logout() {
        AppData oldAppData = currentAppData;
        currentAppData = null;

        return oldAppData;
    }

    public AccountBundleEO getAccountBundle() {
        return accountBundle;
    }
}
