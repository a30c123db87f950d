/*
 * Concrete subclass of SystemUiHider that adds no members.
 */
package com.selravo.wallet.app.util;

public class SystemUiHiderBase extends SystemUiHider {
}
