package com.velvibex.baselib.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.regex.Pattern;

/**
 * String checks used by the SDK: emptiness, JSON shape, numbers, email/password rules, base urls.
 */
public final class StringU {

    /** an optional minus and at least one digit */
    private static final Pattern NUM = Pattern.compile("-?\\d+");

    /** plain email: local part, '@', domain with at least one dot and a 2+ letter top level */
    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    /** 6-20 visible ASCII characters: letters, digits and symbols; no spaces */
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7E]{6,20}");

    private StringU() {
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    public static boolean isJsonObject(JsonElement element) {
        return element != null && element.isJsonObject();
    }

    public static boolean isJsonArray(JsonElement element) {
        return element != null && element.isJsonArray();
    }

    /**
     * @return true for a JSON object or array (not for null, JSON null or a primitive)
     */
    public static boolean isJson(JsonElement element) {
        return isJsonObject(element) || isJsonArray(element);
    }

    /**
     * @return true when str parses as a JSON object or array, e.g. {"a":1} or ["x"]; false for
     * null, "", "null", plain words or numbers and broken JSON
     */
    public static boolean isJson(String str) {
        if (isNullOrEmpty(str)) {
            return false;
        }
        try {
            return isJson(JsonParser.parseString(str));
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * @return true when str is a whole number in decimal digits with an optional leading minus
     * ("12", "-3"); false for null, "", "1.5", " 1"
     */
    public static boolean checkStrIsNum(String str) {
        return str != null && NUM.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    /**
     * The SDK's password rule (the one mts_psw_format_notice tells the player): 6 to 20 characters,
     * each a letter, digit or visible ASCII symbol; no spaces or other characters.
     */
    public static boolean isPassword(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }

    /**
     * Makes a base url usable for appending paths: trimmed and ending with '/'.
     * null stays null and "" stays "" (a missing url stays missing).
     */
    public static String adaptUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty() || trimmed.endsWith("/")) {
            return trimmed;
        }
        return trimmed + "/";
    }

    /**
     * Formats a base url from the init params: null becomes "", the rest is trimmed and gets a
     * trailing '/' unless empty, so "http://h/account" and "http://h/account/ " both give
     * "http://h/account/" and a missing url gives "" (which the init checks reject).
     */
    public static String formatBaseUrl(String url) {
        if (url == null) {
            return "";
        }
        return adaptUrl(url);
    }
}
