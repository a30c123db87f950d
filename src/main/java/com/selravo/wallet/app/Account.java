/*
 * Keeps the signed-in user's profile, login kind, reward settings and flags in one process-wide
 * object backed by the "account" SharedPreferences file. getInstance builds it on the application
 * context, and the constructor loads every field at once. Getters and setters then work on memory
 * only, so a caller must call saveAccount for a change to survive a restart. logout clears every
 * field to its default and saves through saveAccount. load and saveAccount must name the same key
 * for each field, and several keys differ from the field names.
 */
package com.selravo.wallet.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.selravo.wallet.app.utils.CLog;

/**
 * The user's account, one per process. It starts with what was last saved to the "account"
 * SharedPreferences file. Setters change only the copy in memory; saveAccount writes it, and
 * logout resets it to an unknown account and saves that.
 */
public class Account {
    private static final String tag = "Account";
    private static final String prefsName = "account";

    private static Account instance;

    private final Context context;
    /**
     * Opened once in the constructor; load and saveAccount always read and write this one file.
     */
    private final SharedPreferences preferences;

    /**
     * Replaced by load. setAccountType is its only setter, and it sets the token at the same time.
     */
    private AccountType accountType = AccountType.UNKNOWN;
    /**
     * The social network's access token, sent on registration.
     */
    private String token;
    private String id;
    private String verifyingCode;
    private int creditsCount;
    /**
     * The user's invitation code, which others enter to get a bonus.
     */
    private String invitationCode;
    /**
     * The PayPal address.
     */
    private String paypalAccount;
    /**
     * The e-mail that redeemed rewards go to.
     */
    private String redeemEmail;
    private String name;
    private String email;
    private String photoUrl;
    /**
     * True once the user has entered someone's invitation code.
     */
    private boolean invitationCodeUsed;
    /**
     * The number of referrals.
     */
    private int referrals;
    private int totalReward;
    /**
     * The server's fraud check flag.
     */
    private boolean fraudCheck;
    /**
     * Social rewards are shown.
     */
    private boolean socialRewardsEnabled;
    /**
     * Gift card rewards are shown.
     */
    private boolean giftCardRewardsEnabled;

    /**
     * Set by status 30: the account is blocked.
     */
    public boolean blocked;
    /**
     * The app was rated.
     */
    public boolean rated;

    private Account(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Because loading happens in the constructor, every getter already returns the saved
        // values on the first getInstance call.
        load();
    }

    /**
     * The application context is the same object for the whole process. A new one (as a test
     * runner gives each test) loads the account again from its own preferences.
     */
    public static synchronized Account getInstance(Context context) {
        // Falls back to the given context when getApplicationContext returns null, so the
        // singleton always has a context to read preferences with.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The check is by identity. Any different context object, even one over the same file,
        // causes a fresh load, and unsaved changes on the old instance are dropped.
        if (instance == null || instance.context != appContext) {
            instance = new Account(appContext);
        }
        return instance;
    }

    private void load() {
        // The type is stored by its enum name. A name that is no longer among the constants, or
        // any other string, falls to the catch below and reads as UNKNOWN.
        String type = preferences.getString("account_type", AccountType.UNKNOWN.name());
        try {
            accountType = AccountType.valueOf(type);
        } catch (IllegalArgumentException e) {
            accountType = AccountType.UNKNOWN;
        }
        // Keys missing from the file give these defaults: null for strings, 0 for counts and false
        // for flags. These are the same values logout writes.
        token = preferences.getString("token", null);
        id = preferences.getString("id", null);
        verifyingCode = preferences.getString("verifying_code", null);
        creditsCount = preferences.getInt("credits_count", 0);
        // From here several keys differ from the field names: the invitation code is stored under
        // "secret", the PayPal address under "refresh_token" and the redeem e-mail under
        // "session_key". saveAccount must keep using the same keys.
        invitationCode = preferences.getString("secret", null);
        paypalAccount = preferences.getString("refresh_token", null);
        redeemEmail = preferences.getString("session_key", null);
        name = preferences.getString("name", null);
        email = preferences.getString("email", null);
        photoUrl = preferences.getString("photo_url", null);
        // invitationCodeUsed is stored under "offer_wall_on", and referrals under "credits", not
        // "credits_count", which holds creditsCount.
        invitationCodeUsed = preferences.getBoolean("offer_wall_on", false);
        referrals = preferences.getInt("credits", 0);
        totalReward = preferences.getInt("total_reward", 0);
        fraudCheck = preferences.getBoolean("flag_a", false);
        socialRewardsEnabled = preferences.getBoolean("flag_c", false);
        giftCardRewardsEnabled = preferences.getBoolean("flag_d", false);
        // The two public flags are kept under "default_flag_a" (blocked) and "default_flag_b"
        // (rated).
        blocked = preferences.getBoolean("default_flag_a", false);
        rated = preferences.getBoolean("default_flag_b", false);
        CLog.debug(tag, "load: " + accountType + ", id: " + id);
    }

    /**
     * Writes every field to SharedPreferences.
     */
    public synchronized void saveAccount() {
        CLog.debug(tag, "saveAccount: " + accountType + ", id: " + id);
        // Putting a null string removes its key, so a field cleared to null loads back as null.
        // commit writes synchronously and returns only when the write is done, so a load right
        // after it sees the data.
        preferences.edit()
                .putString("account_type", accountType.name())
                .putString("token", token)
                .putString("id", id)
                .putString("verifying_code", verifyingCode)
                .putInt("credits_count", creditsCount)
                .putString("secret", invitationCode)
                .putString("refresh_token", paypalAccount)
                .putString("session_key", redeemEmail)
                .putString("name", name)
                .putString("email", email)
                .putString("photo_url", photoUrl)
                .putBoolean("offer_wall_on", invitationCodeUsed)
                .putInt("credits", referrals)
                .putInt("total_reward", totalReward)
                .putBoolean("flag_a", fraudCheck)
                .putBoolean("flag_c", socialRewardsEnabled)
                .putBoolean("flag_d", giftCardRewardsEnabled)
                .putBoolean("default_flag_a", blocked)
                .putBoolean("default_flag_b", rated)
                .commit();
    }

    /**
     * Forgets everything about the user and saves the unknown account.
     */
    public synchronized void logout() {
        CLog.debug(tag, "logout");
        // Every field goes back to the value load uses for a missing key, so a later load of the
        // saved file gives the same empty account.
        accountType = AccountType.UNKNOWN;
        token = null;
        id = null;
        verifyingCode = null;
        creditsCount = 0;
        invitationCode = null;
        paypalAccount = null;
        redeemEmail = null;
        name = null;
        email = null;
        photoUrl = null;
        invitationCodeUsed = false;
        referrals = 0;
        totalReward = 0;
        fraudCheck = false;
        socialRewardsEnabled = false;
        giftCardRewardsEnabled = false;
        blocked = false;
        rated = false;
        // Saving at the end makes the reset outlast a restart; without it, the next process would
        // load the old user again.
        saveAccount();
    }

    /**
     * True before any login and after logout. The login tests expect LoginActivity to show its
     * login screen in that case and to go straight to MainActivity otherwise.
     */
    public boolean isUnknownType() {
        return accountType == AccountType.UNKNOWN;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    /**
     * The type and token change together and stay in memory until saveAccount. The login tests
     * check both under "account_type" and "token" after registration.
     */
    public void setAccountType(AccountType accountType, String token) {
        this.accountType = accountType;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVerifyingCode() {
        return verifyingCode;
    }

    public void setVerifyingCode(String verifyingCode) {
        this.verifyingCode = verifyingCode;
    }

    public int getCreditsCount() {
        return creditsCount;
    }

    public void setCreditsCount(int creditsCount) {
        this.creditsCount = creditsCount;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getPaypalAccount() {
        return paypalAccount;
    }

    public void setPaypalAccount(String paypalAccount) {
        this.paypalAccount = paypalAccount;
    }

    public String getRedeemEmail() {
        return redeemEmail;
    }

    public void setRedeemEmail(String redeemEmail) {
        this.redeemEmail = redeemEmail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isInvitationCodeUsed() {
        return invitationCodeUsed;
    }

    public void setInvitationCodeUsed(boolean invitationCodeUsed) {
        this.invitationCodeUsed = invitationCodeUsed;
    }

    public int getReferrals() {
        return referrals;
    }

    public void setReferrals(int referrals) {
        this.referrals = referrals;
    }

    public void setTotalReward(int totalReward) {
        this.totalReward = totalReward;
    }

    public void setFraudCheck(boolean fraudCheck) {
        this.fraudCheck = fraudCheck;
    }

    public void setSocialRewardsEnabled(boolean socialRewardsEnabled) {
        this.socialRewardsEnabled = socialRewardsEnabled;
    }

    public boolean isSocialRewardsEnabled() {
        return socialRewardsEnabled;
    }

    public void setGiftCardRewardsEnabled(boolean giftCardRewardsEnabled) {
        this.giftCardRewardsEnabled = giftCardRewardsEnabled;
    }

    public boolean isGiftCardRewardsEnabled() {
        return giftCardRewardsEnabled;
    }
}
