/*
 * Keeps a most-recent-first list of login accounts as one JSON array in preferences under
 * historyKey, capped at maxEntries. Each account has an area code and an optional encrypted
 * password. Every mutator reads the whole list with load, edits it in memory and writes it all
 * back with saveHistory, holding the class lock so these read-modify-write sequences don't
 * interleave with each other. The first load that finds no stored history seeds it from the older
 * single-account preference keys, and the update and clear paths keep those keys in step too.
 * Entry holds the matching rule: accounts containing "@" ignore the area code.
 */
package com.tg.loginex.helper;

import android.text.TextUtils;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGDESDecrypt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountHistoryStore {
    public static final String historyKey = "login_account_history_v1";
    /**
     * Only the first 200 entries, which are the most recent because record inserts at index 0, are
     * kept; saveHistory drops the rest.
     */
    public static final int maxEntries = 200;

    /**
     * Moves the account to the front. Any entry matching the account and area is removed first, so
     * the list never holds duplicates: history [A, B] becomes [B, A] after recording B. The
     * password is encrypted only when rememberPassword is set; otherwise an empty string is
     * stored, which later makes updatePasswordIfRemembered skip the entry. account must be
     * non-null because Entry calls contains on it.
     */
    public static synchronized void record(String account, String password, String areaCode, boolean rememberPassword) {
        List<Entry> entries = load();
        entries.removeIf(entry -> entry.matches(account, areaCode));
        entries.add(0, new Entry(account, areaCode, rememberPassword ? TGDESDecrypt.getInstance().encrypt(password) : ""));
        saveHistory(entries);
    }

    /**
     * Re-encrypts the new password only for the first matching entry that already holds one. An
     * entry saved without a password stays blank, and the loop stops at the first match either
     * way.
     */
    public static synchronized void updatePasswordIfRemembered(String account, String areaCode, String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        List<Entry> entries = load();
        for (int index = 0; index < entries.size(); index++) {
            Entry entry = entries.get(index);
            if (!entry.matches(account, areaCode)) {
                continue;
            }
            if (!TextUtils.isEmpty(Entry.getEncryptedPassword(entry))) {
                entries.set(index, new Entry(entry.account, entry.areaCode, TGDESDecrypt.getInstance().encrypt(password)));
                saveHistory(entries);
            }
            break;
        }

        // Separately, the new password is handed to LoginHelper.setPassword when the older keys
        // hold this account with a saved password and the remember flag (default true). The
        // account matches when it contains "@" or the current area equals areaCode.
        String legacyAccount = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_username");
        String legacyPassword = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_user_password");
        if (account.equals(legacyAccount)
                && (account.contains("@") || currentAreaCode().equals(areaCode))
                && !TextUtils.isEmpty(legacyPassword)
                && PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), "pre_remember_password", true)) {
            LoginHelper.setPassword(password);
        }
    }

    /**
     * Blanks the stored password of the first matching entry whose decrypted value equals the
     * given password. Returns true if either the history or the older keys were cleared.
     */
    public static synchronized boolean clearFailedPassword(String account, String areaCode, String password) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return false;
        }
        List<Entry> entries = load();
        boolean cleared = false;
        for (int index = 0; index < entries.size(); index++) {
            Entry entry = entries.get(index);
            if (!entry.matches(account, areaCode) || !password.equals(entry.password())) {
                continue;
            }
            entries.set(index, new Entry(entry.account, entry.areaCode, ""));
            saveHistory(entries);
            cleared = true;
            break;
        }

        String legacyAccount = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_username");
        String legacyPassword = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_user_password");
        // The older stored value is decrypted through a temporary Entry so it can be compared in
        // plain form. On a match that key is emptied.
        if (account.equals(legacyAccount)
                && (account.contains("@") || currentAreaCode().equals(areaCode))
                && password.equals(new Entry(account, areaCode, legacyPassword).password())) {
            PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), "pre_user_password", "");
            cleared = true;
        }
        return cleared;
    }

    /**
     * Returns a fresh mutable list. Entries without an account are skipped, and a missing area
     * defaults to "86". Malformed JSON keeps whatever parsed before the failure, and the exception
     * is swallowed.
     */
    public static synchronized List<Entry> load() {
        List<Entry> entries = new ArrayList<>();
        String json = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), historyKey, "");
        try {
            JSONArray array = new JSONArray(TextUtils.isEmpty(json) ? "[]" : json);
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.getJSONObject(index);
                String account = object.optString("account");
                if (TextUtils.isEmpty(account)) {
                    continue;
                }
                entries.add(new Entry(account,
                        object.optString("area", "86"),
                        object.optString("password")));
            }
        } catch (Exception ignored) {
        }

        // Only an absent or empty stored value triggers seeding, and the result is saved even when
        // empty, so at least "[]" is stored and later loads skip this branch. The older password
        // value is copied into the encrypted field unchanged.
        if (TextUtils.isEmpty(json)) {
            String legacyAccount = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_username");
            String legacyPassword = PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "pre_user_password");
            if (!TextUtils.isEmpty(legacyAccount) && !TextUtils.isEmpty(legacyPassword)
                    && PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), "pre_remember_password", true)) {
                entries.add(new Entry(legacyAccount, currentAreaCode(), legacyPassword));
            }
            saveHistory(entries);
        }
        // Writing back an oversized list also trims the returned list, because saveHistory clears
        // the tail in place: 205 stored entries come back as 200 and are persisted as 200.
        if (entries.size() > maxEntries) {
            saveHistory(entries);
        }
        return entries;
    }

    /**
     * Trimming mutates the caller's list. Each entry is then serialized as account, area and the
     * encrypted password field. Any JSON failure skips the write and leaves the previous stored
     * value.
     */
    public static void saveHistory(List<Entry> entries) {
        if (entries.size() > maxEntries) {
            entries.subList(maxEntries, entries.size()).clear();
        }
        JSONArray array = new JSONArray();
        try {
            for (Entry entry : entries) {
                JSONObject object = new JSONObject();
                object.put("account", entry.account);
                object.put("area", entry.areaCode);
                object.put("password", Entry.getEncryptedPassword(entry));
                array.put(object);
            }
            PreferenceUtil.setString(TGApplicationBase.getApplicationContext(), historyKey, array.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the area code from the LAST_SELECTED_COUNTRY_PHONE_CODE preference, or "86" when it is
     * unset. The older single-account keys carry no area, so they are matched against this value.
     */
    public static String currentAreaCode() {
        return PreferenceUtil.getString(TGApplicationBase.getApplicationContext(), "LAST_SELECTED_COUNTRY_PHONE_CODE", "86");
    }

    public static final class Entry {
        public final String account;
        public final String areaCode;
        public final String encryptedPassword;

        public Entry(String account, String areaCode, String encryptedPassword) {
            this.account = account;
            // Accounts containing "@" always store an empty area, so the same address recorded
            // under different areas collapses to one entry.
            this.areaCode = account.contains("@") ? "" : areaCode;
            this.encryptedPassword = encryptedPassword;
        }

        public static String getEncryptedPassword(Entry entry) {
            return entry.encryptedPassword;
        }

        /**
         * For "@" accounts only the account string must match; otherwise the area must match too.
         * For example, account "555" with area "86" does not match "555" with area "1".
         */
        public boolean matches(String account, String areaCode) {
            return this.account.equals(account)
                    && (this.account.contains("@") || this.areaCode.equals(areaCode));
        }

        /**
         * Returns "" both when no password is stored and when decryption throws, so callers cannot
         * tell the two cases apart.
         */
        public String password() {
            if (TextUtils.isEmpty(encryptedPassword)) {
                return "";
            }
            try {
                return TGDESDecrypt.getInstance().decrypt(encryptedPassword);
            } catch (Exception ignored) {
                return "";
            }
        }
    }
}
