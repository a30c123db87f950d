/*
 * Holds one chat message with its time and read flag, and orders messages by timestamp ascending,
 * so sorting a list of them puts older messages first.
 */
package com.selravo.wallet.app.items;

//model object
public class ChatItem implements Comparable{

    public long timestamp;
    public String message;
    public boolean read;

    @Override
    public int compareTo(Object o) {
        ChatItem other = (ChatItem)o;
        return this.compareByTimestamp(other);
    }

    public int compareByTimestamp(ChatItem other) {
        if(this.timestamp > other.timestamp){
            return 1;
        } else if(this.timestamp < other.timestamp){
            return -1;
        } else {
            return 0;
        }
    }
}
