/*
 * Holds the data of one own offer: display fields are public and set directly, while the offer id,
 * user, verifying code, click time, app package, type and rewarded flag sit behind getters and
 * setters. No method reads one field to compute another, so the object carries values between
 * other code unchanged.
 */
package com.selravo.wallet.app.items;

/**
 * Model class which represents own offer model
 */
public class OwnOfferItem {
    public String imageUrl;
    public String descriptionAlert;
    public String description;
    /**
     * countLeft and credits stay 0 and the public strings stay null until assigned.
     */
    public int countLeft;
    public int credits;
    public String apkUrl;
    public String title;
    /**
     * The setters store values as given, with no null or range check.
     */
    private long offerId;
    private String userId;
    private String verifyingCode;
    /**
     * clickTime gets no unit conversion here; whatever scale the caller stores comes back
     * unchanged.
     */
    private long clickTime;
    private String appPackage;
    private int type;
    private boolean rewarded;


    public long getOfferId() {
        return offerId;
    }

    public void setOfferId(final long offerId) {
        this.offerId = offerId;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(final long clickTime) {
        this.clickTime = clickTime;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(final String appPackage) {
        this.appPackage = appPackage;
    }

    public int getType() {
        return type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(final boolean rewarded) {
        this.rewarded = rewarded;
    }

    public String getVerifyingCode() {
        return verifyingCode;
    }

    public void setVerifyingCode(final String verifyingCode) {
        this.verifyingCode = verifyingCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }
}
