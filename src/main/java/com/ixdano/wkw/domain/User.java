package com.ixdano.wkw.domain;

/**
 * The user handed to OnLoginListener.onSignUp. No caller reads or writes a member of it.
 */
public class User {
}
