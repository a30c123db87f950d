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
    private final SharedPreferences preferences;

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
    private String secret;
    /**
     * The PayPal address.
     */
    private String refreshToken;
    /**
     * The e-mail that redeemed rewards go to.
     */
    private String sessionKey;
    private String name;
    private String email;
    private String photoUrl;
    /**
     * True once the user has entered someone's invitation code.
     */
    private boolean offerWallOn;
    /**
     * The number of referrals.
     */
    private int credits;
    private int totalReward;
    /**
     * The server's fraud check flag.
     */
    private boolean flagA;
    /**
     * Social rewards are shown.
     */
    private boolean flagC;
    /**
     * Gift card rewards are shown.
     */
    private boolean flagD;

    /**
     * Set by status 30: the account is blocked.
     */
    public boolean defaultFlagA;
    /**
     * The app was rated.
     */
    public boolean defaultFlagB;

    private Account(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        load();
    }

    /**
     * The application context is the same object for the whole process. A new one (as a test
     * runner gives each test) loads the account again from its own preferences.
     */
    public static synchronized Account getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new Account(appContext);
        }
        return instance;
    }

    private void load() {
        String type = preferences.getString("account_type", AccountType.UNKNOWN.name());
        try {
            accountType = AccountType.valueOf(type);
        } catch (IllegalArgumentException e) {
            accountType = AccountType.UNKNOWN;
        }
        token = preferences.getString("token", null);
        id = preferences.getString("id", null);
        verifyingCode = preferences.getString("verifying_code", null);
        creditsCount = preferences.getInt("credits_count", 0);
        secret = preferences.getString("secret", null);
        refreshToken = preferences.getString("refresh_token", null);
        sessionKey = preferences.getString("session_key", null);
        name = preferences.getString("name", null);
        email = preferences.getString("email", null);
        photoUrl = preferences.getString("photo_url", null);
        offerWallOn = preferences.getBoolean("offer_wall_on", false);
        credits = preferences.getInt("credits", 0);
        totalReward = preferences.getInt("total_reward", 0);
        flagA = preferences.getBoolean("flag_a", false);
        flagC = preferences.getBoolean("flag_c", false);
        flagD = preferences.getBoolean("flag_d", false);
        defaultFlagA = preferences.getBoolean("default_flag_a", false);
        defaultFlagB = preferences.getBoolean("default_flag_b", false);
        CLog.debug(tag, "load: " + accountType + ", id: " + id);
    }

    /**
     * Writes every field to SharedPreferences.
     */
    public synchronized void saveAccount() {
        CLog.debug(tag, "saveAccount: " + accountType + ", id: " + id);
        preferences.edit()
                .putString("account_type", accountType.name())
                .putString("token", token)
                .putString("id", id)
                .putString("verifying_code", verifyingCode)
                .putInt("credits_count", creditsCount)
                .putString("secret", secret)
                .putString("refresh_token", refreshToken)
                .putString("session_key", sessionKey)
                .putString("name", name)
                .putString("email", email)
                .putString("photo_url", photoUrl)
                .putBoolean("offer_wall_on", offerWallOn)
                .putInt("credits", credits)
                .putInt("total_reward", totalReward)
                .putBoolean("flag_a", flagA)
                .putBoolean("flag_c", flagC)
                .putBoolean("flag_d", flagD)
                .putBoolean("default_flag_a", defaultFlagA)
                .putBoolean("default_flag_b", defaultFlagB)
                .commit();
    }

    /**
     * Forgets everything about the user and saves the unknown account.
     */
    public synchronized void logout() {
        CLog.debug(tag, "logout");
        accountType = AccountType.UNKNOWN;
        token = null;
        id = null;
        verifyingCode = null;
        creditsCount = 0;
        secret = null;
        refreshToken = null;
        sessionKey = null;
        name = null;
        email = null;
        photoUrl = null;
        offerWallOn = false;
        credits = 0;
        totalReward = 0;
        flagA = false;
        flagC = false;
        flagD = false;
        defaultFlagA = false;
        defaultFlagB = false;
        saveAccount();
    }

    public boolean isUnknownType() {
        return accountType == AccountType.UNKNOWN;
    }

    public AccountType getAccountType() {
        return accountType;
    }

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

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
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

    public boolean isOfferWallOn() {
        return offerWallOn;
    }

    public void setOfferWallOn(boolean offerWallOn) {
        this.offerWallOn = offerWallOn;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public void setTotalReward(int totalReward) {
        this.totalReward = totalReward;
    }

    public void setFlagA(boolean flagA) {
        this.flagA = flagA;
    }

    public void setFlagC(boolean flagC) {
        this.flagC = flagC;
    }

    public boolean isRewardsEnabled() {
        return flagC;
    }

    public void setFlagD(boolean flagD) {
        this.flagD = flagD;
    }

    public boolean isOfferWallEnabled() {
        return flagD;
    }
}
