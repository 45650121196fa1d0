/*
 * Declares callbacks for signing in by username with a data map, and for signing up a User.
 */
package com.ixdano.wkw.utils.util;

import com.ixdano.wkw.domain.User;

import java.util.HashMap;

public interface OnLoginListener {

    public boolean onSignin(String username, HashMap<String,Object> map);

    public boolean onSignUp(User user);
}
