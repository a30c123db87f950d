/*
 * Empty class with no fields or methods.
 */
package com.selravo.wallet.app.utils;

public class LocalBroadcastActions {
}
