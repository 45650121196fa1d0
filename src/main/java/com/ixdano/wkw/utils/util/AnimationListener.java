/*
 * Single-method callback interface whose implementers receive one boolean flag.
 */
package com.ixdano.wkw.utils.util;

public interface AnimationListener {

    public abstract void onActivityResume(boolean conditions);

}
