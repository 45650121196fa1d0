/*
 * A plain holder of two strings with getters, setters and no checks; both stay null until set.
 */
package com.ixdano.wkw.domain;

/**
 * Saved credentials read back from localUser.plist (mob) or mailUser.plist (the mail address is
 * kept in mob too), used by the automatic login.
 */
public class LocalUserLogin {

    private String mob;
    /**
     * SettingFragment reads this back when it rewrites the saved mail login under a new address.
     */
    private String pass;

    public String getMob() {
        return mob;
    }

    public void setMob(String mob) {
        this.mob = mob;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
