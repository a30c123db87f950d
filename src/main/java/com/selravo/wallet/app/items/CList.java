package com.selravo.wallet.app.items;

import java.util.ArrayList;

/**
 * Extends ArrayList by adding a timestamp
 *
 * @param <T> element type
 */
public class CList<T> extends ArrayList<T>{
    /**
     * ArrayList operations such as clear() or add() leave this value unchanged.
     */
    private long timestamp;
    private long lastSync = 0;


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }
}
