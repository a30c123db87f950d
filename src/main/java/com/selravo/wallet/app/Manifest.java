/*
 * Declares an empty nested permission class that holds no members.
 */
package com.selravo.wallet.app;

public final class Manifest {

    public static final class permission {
    }
}
