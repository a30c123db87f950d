/*
 * Holds one issue history record with a status code, credit count and pending flag, and orders
 * records so that sorting puts the largest timestamp first.
 */
package com.selravo.wallet.app.items;

public class IssueHistoryItem implements Comparable{

    public int status;
    public long timestamp;
    public int credits;
    public boolean pending;

    @Override
    public int compareTo(Object o) {
        IssueHistoryItem other = (IssueHistoryItem)o;
        return this.compareByTimestamp(other);
    }

    // newest first
    public int compareByTimestamp(IssueHistoryItem other) {
        // Example: timestamps 200 and 100 give -1, so the record at 200 sorts ahead.
        if(this.timestamp > other.timestamp){
            return -1;
        } else if(this.timestamp < other.timestamp){
            return 1;
        } else {
            return 0;
        }
    }
}
