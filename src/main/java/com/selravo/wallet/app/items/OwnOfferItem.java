package com.selravo.wallet.app.items;

/**
 * Model class which represents own offer model
 */
public class OwnOfferItem {
    /**
     * Callers set these public fields directly. The private fields below can only be reached
     * through their accessors.
     */
    public String name;
    public String clickUrl;
    public String imageUrl;
    public int priority;
    public int minLevel;
    public String description;
    public String provider;
    /**
     * The setters store values as given, with no null, range or start-before-end check.
     */
    private long startTime;
    private String url;
    private String title;
    private long endTime;
    private String status;
    private int credits;
    private boolean completed;


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(final int credits) {
        this.credits = credits;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(final boolean completed) {
        this.completed = completed;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }
}
