/*
 * Wraps the private SharedPreferences file "singa_vpn_settings" with typed getters and setters,
 * one key per setting. Every setter uses apply, which updates the in-memory values at once and
 * writes to disk in the background, so a get right after a set sees the new value. Keys that were
 * never set give the getters' defaults: true for the "add_enable" flag, false for the other flags,
 * ApplicationConstant.DOMAIN_URL for the base URL, and empty text for the other strings.
 */
package singa.fa.stud.ch.applocalData;

import android.content.Context;
import android.content.SharedPreferences;

import singa.fa.stud.ch.utils.ApplicationConstant;

public class SetLocalPreferences {
    private final SharedPreferences preferences;

    public SetLocalPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app's own user id.
        preferences = context.getSharedPreferences("singa_vpn_settings", Context.MODE_PRIVATE);
    }

    /**
     * The getter and setter share the key "add_enable". Renaming it on one side only would leave
     * stored values under a key that is no longer read.
     */
    public boolean getAdEnable() {
        return preferences.getBoolean("add_enable", true);
    }

    public void setAdEnable(boolean value) {
        preferences.edit().putBoolean("add_enable", value).apply();
    }

    /**
     * Falls back to ApplicationConstant.DOMAIN_URL only while no URL is stored. Setting null
     * removes the key and brings the fallback back.
     */
    public String getBaseUrl() {
        return preferences.getString("base_url", ApplicationConstant.DOMAIN_URL);
    }

    public void setBaseUrl(String value) {
        preferences.edit().putString("base_url", value).apply();
    }

    public boolean getBlock() {
        return preferences.getBoolean("block", false);
    }

    public void setBlock(boolean value) {
        preferences.edit().putBoolean("block", value).apply();
    }

    public boolean getFastSwitch() {
        return preferences.getBoolean("fast_switch", false);
    }

    public void setFastSwitch(boolean value) {
        preferences.edit().putBoolean("fast_switch", value).apply();
    }

    public void setFirebase(boolean value) {
        preferences.edit().putBoolean("firebase", value).apply();
    }

    public String getGitBaseUrl() {
        return preferences.getString("git_base_url", "");
    }

    public void setGitBaseUrl(String value) {
        preferences.edit().putString("git_base_url", value).apply();
    }

    public boolean getGitEnable() {
        return preferences.getBoolean("git_enable", false);
    }

    public void setGitEnable(boolean value) {
        preferences.edit().putBoolean("git_enable", value).apply();
    }

    /**
     * Interstitial ads default to off, while the "add_enable" flag defaults to on.
     */
    public boolean getInterstitialAdEnable() {
        return preferences.getBoolean("interstitial_add_enable", false);
    }

    public void setInterstitialAdEnable(boolean value) {
        preferences.edit().putBoolean("interstitial_add_enable", value).apply();
    }

    public String getLogDataValue() {
        return preferences.getString("log_data_value", "");
    }

    /**
     * Replaces the whole stored log text; nothing in this class appends to it.
     */
    public void setLogDataValue(String value) {
        preferences.edit().putString("log_data_value", value).apply();
    }

    public String getMyIp() {
        return preferences.getString("my_ip", "");
    }

    public void setMyIp(String value) {
        preferences.edit().putString("my_ip", value).apply();
    }

    public void setProfileLocation(String value) {
        preferences.edit().putString("profile_location", value).apply();
    }

    /**
     * The start_user_* keys are separate from user_name, user_password and user_domain, so the two
     * sets are stored and read independently.
     */
    public String getStartUserDomain() {
        return preferences.getString("start_user_domain", "");
    }

    public void setStartUserDomain(String value) {
        preferences.edit().putString("start_user_domain", value).apply();
    }

    public String getStartUserName() {
        return preferences.getString("start_user_name", "");
    }

    public void setStartUserName(String value) {
        preferences.edit().putString("start_user_name", value).apply();
    }

    public String getStartUserPass() {
        return preferences.getString("start_user_pass", "");
    }

    public void setStartUserPass(String value) {
        preferences.edit().putString("start_user_pass", value).apply();
    }

    /**
     * Defaults to false, so it reads false until setTermsAndCondition(true) has been called.
     */
    public boolean getTermsAndCondition() {
        return preferences.getBoolean("terms_and_condition", false);
    }

    public void setTermsAndCondition(boolean value) {
        preferences.edit().putBoolean("terms_and_condition", value).apply();
    }

    public String getUserDomain() {
        return preferences.getString("user_domain", "");
    }

    public void setUserDomain(String value) {
        preferences.edit().putString("user_domain", value).apply();
    }

    public void setUserLocation(String value) {
        preferences.edit().putString("user_location", value).apply();
    }

    public String getUserName() {
        return preferences.getString("user_name", "");
    }

    public void setUserName(String value) {
        preferences.edit().putString("user_name", value).apply();
    }

    public String getUserPassword() {
        return preferences.getString("user_password", "");
    }

    public void setUserPassword(String value) {
        preferences.edit().putString("user_password", value).apply();
    }

    public void setUserSettings(boolean value) {
        preferences.edit().putBoolean("user_settings", value).apply();
    }
}
