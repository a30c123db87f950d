/*
 * Keeps clicked own offers across restarts so that a later payout check can read them back.
 * getInstance returns one helper. insertOffer records or overwrites a click by offer id,
 * getAllOffers reads all clicks back in click order, and deleteOffers removes a handled batch.
 * Each method is synchronized on the helper, so inserts, deletes and reads from different threads
 * run one at a time.
 */
package com.selravo.wallet.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selravo.wallet.app.items.OwnOfferItem;
import com.selravo.wallet.app.utils.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the own offers the user clicked, one row per offer id. A row keeps what the
 * payout check reads back: offer id, user id, package, type, click time and whether it was
 * rewarded.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String tag = "DBHelper";

    private static final String databaseName = "own_offers.db";
    /**
     * Raising this number runs onUpgrade on existing installs, which drops the table and every
     * stored click.
     */
    private static final int databaseVersion = 1;

    private static final String tableOffers = "offers";
    private static final String columnOfferId = "offer_id";
    private static final String columnUserId = "user_id";
    private static final String columnPackage = "package";
    private static final String columnType = "type";
    private static final String columnClickTime = "click_time";
    private static final String columnRewarded = "rewarded";

    private static DBHelper instance;

    private final Context context;

    private DBHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
        this.context = context;
    }

    /**
     * One helper per application context, which is one per process; a new context (as a test
     * runner gives each test) gets a new helper on its own database file.
     */
    public static synchronized DBHelper getInstance(Context context) {
        // Uses the application context when there is one, so the helper never holds an Activity. A
        // different context object replaces the helper.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new DBHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY is SQLite's row id, so offer ids are unique, and insertOffer's
        // replace relies on this. rewarded holds 0 or 1.
        db.execSQL("CREATE TABLE " + tableOffers + " ("
                + columnOfferId + " INTEGER PRIMARY KEY, "
                + columnUserId + " TEXT, "
                + columnPackage + " TEXT, "
                + columnType + " INTEGER, "
                + columnClickTime + " INTEGER, "
                + columnRewarded + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: any version change loses the stored rows.
        db.execSQL("DROP TABLE IF EXISTS " + tableOffers);
        onCreate(db);
    }

    /**
     * Stores the offer, replacing a row already stored under the same offer id.
     */
    public synchronized void insertOffer(OwnOfferItem offer) {
        CLog.debug(tag, "insertOffer: " + offer.getOfferId());
        ContentValues values = new ContentValues();
        values.put(columnOfferId, offer.getOfferId());
        values.put(columnUserId, offer.getUserId());
        values.put(columnPackage, offer.getAppPackage());
        values.put(columnType, offer.getType());
        values.put(columnClickTime, offer.getClickTime());
        values.put(columnRewarded, offer.isRewarded() ? 1 : 0);
        // With CONFLICT_REPLACE, an existing row with the same id is removed first. A second click
        // on offer 7 therefore keeps only the newer click time, package and rewarded value.
        getWritableDatabase().insertWithOnConflict(tableOffers, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes the rows stored under the offer ids of the given offers.
     */
    public synchronized void deleteOffers(List<OwnOfferItem> offers) {
        CLog.debug(tag, "deleteOffers: " + offers.size());
        SQLiteDatabase db = getWritableDatabase();
        // One transaction makes the batch all or nothing. If a delete throws, endTransaction runs
        // without setTransactionSuccessful, and every delete is rolled back.
        db.beginTransaction();
        try {
            for (OwnOfferItem offer : offers) {
                // The id is bound as text. The column's integer affinity makes SQLite compare it
                // as a number, so "7" still matches key 7. An id with no row deletes nothing.
                db.delete(tableOffers, columnOfferId + " = ?",
                        new String[]{String.valueOf(offer.getOfferId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return every stored offer, oldest click first; empty if none
     */
    public synchronized List<OwnOfferItem> getAllOffers() {
        List<OwnOfferItem> offers = new ArrayList<OwnOfferItem>();
        // The projection order fixes the indices read below, 0 to 5; changing one means changing
        // the other.
        Cursor cursor = getReadableDatabase().query(tableOffers,
                new String[]{columnOfferId, columnUserId, columnPackage, columnType, columnClickTime, columnRewarded},
                null, null, null, null, columnClickTime + " ASC");
        try {
            while (cursor.moveToNext()) {
                OwnOfferItem offer = new OwnOfferItem();
                offer.setOfferId(cursor.getLong(0));
                offer.setUserId(cursor.getString(1));
                offer.setAppPackage(cursor.getString(2));
                offer.setType(cursor.getInt(3));
                offer.setClickTime(cursor.getLong(4));
                // Any non-zero value reads as rewarded, which matches the 1 that insertOffer
                // writes.
                offer.setRewarded(cursor.getInt(5) != 0);
                offers.add(offer);
            }
        } finally {
            // Closing in finally frees the cursor even when a read throws.
            cursor.close();
        }
        CLog.debug(tag, "getAllOffers: " + offers.size());
        return offers;
    }
}
