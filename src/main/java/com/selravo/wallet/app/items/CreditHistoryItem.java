/*
 * Holds one entry of the credit history and orders entries by timestamp ascending, oldest first;
 * compareTo casts its argument, so comparing with another type throws ClassCastException.
 */
package com.selravo.wallet.app.items;

public class CreditHistoryItem implements Comparable{

    public long timestamp;
    public String description;
    public int iconRes;
    public boolean pending;
    public int credits;

    @Override
    public int compareTo(Object o) {
        CreditHistoryItem other = (CreditHistoryItem)o;
        return this.compareByTimestamp(other);
    }

    public int compareByTimestamp(CreditHistoryItem other) {
        if(this.timestamp > other.timestamp){
            return 1;
        } else if(this.timestamp < other.timestamp){
            return -1;
        } else {
            return 0;
        }
    }
}
