/*
 * Login kinds are saved by constant name, so renaming one makes saved accounts load as UNKNOWN.
 */
package com.selravo.wallet.app;

/**
 * How the user logged in. UNKNOWN means no login yet, or a logout since.
 */
public enum AccountType {
    UNKNOWN, FACEBOOK, GOOGLE
}
