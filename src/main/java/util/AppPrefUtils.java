/*
 * Gathers small string joins, StringBuilder factories and one boolean preference writer; several
 * methods are aliases that forward to the same body. The joins use Java's + operator, so a null
 * argument becomes the text "null" instead of throwing.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String building helpers and the boolean preference writer shared by the screens.
 */
public final class AppPrefUtils {

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatInt(String text, int value) {
        return text + value;
    }

    public static String concatDate(String year, String month, String day) {
        return year + month + day;
    }

    /**
     * No separator is added: ("/logs", "a.txt") gives "/logsa.txt", so the path must already end
     * with one.
     */
    public static String appendPath(String path, String name) {
        return path + name;
    }

    public static String joinPath(String path, String name) {
        return path + name;
    }

    /**
     * Puts the separator between the two parts, so ("/logs", "/", "a.txt") gives "/logs/a.txt".
     */
    public static String joinWithSeparator(String path, String separator, String name) {
        return path + separator + name;
    }

    /** The log file of a log folder: getLogDir already ends with the separator. */
    public static String buildLogFile(String logDir, String fileName) {
        return logDir + fileName;
    }

    /**
     * Appends to the caller's builder, so its earlier contents stay and are included in the
     * returned text.
     */
    public static String appendToString(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    public static void appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
    }

    /**
     * Unlike the + joins, new StringBuilder(null) throws a NullPointerException.
     */
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builderOf(String first, int value, String second) {
        StringBuilder builder = new StringBuilder(first);
        builder.append(value);
        builder.append(second);
        return builder;
    }

    public static StringBuilder builderOfPair(String first, String second) {
        StringBuilder builder = new StringBuilder(first);
        builder.append(second);
        return builder;
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newPathBuilder(String path) {
        return new StringBuilder(path);
    }

    /** Stores value under the preference key held by the string resource keyResId. */
    public static void putBoolean(Context context, int keyResId, SharedPreferences.Editor editor, boolean value) {
        // apply() changes the in-memory values at once and writes to disk in the background; it
        // also applies any other edits pending on the same editor.
        editor.putBoolean(context.getString(keyResId), value).apply();
    }

    public static void putBooleanPref(Context context, int keyResId, SharedPreferences.Editor editor, boolean value) {
        putBoolean(context, keyResId, editor, value);
    }

    public static void saveBoolean(Context context, int keyResId, SharedPreferences.Editor editor, boolean value) {
        putBoolean(context, keyResId, editor, value);
    }

    public static void putEnabledFlag(Context context, int keyResId, SharedPreferences.Editor editor, boolean value) {
        putBoolean(context, keyResId, editor, value);
    }

    /**
     * Throws a NullPointerException with no message when value is null, and otherwise does
     * nothing.
     */
    public static void checkArgument(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
