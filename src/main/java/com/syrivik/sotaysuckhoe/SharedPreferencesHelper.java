/*
 * Static helper around the "app" preferences file, whose handle is cached in a static field on
 * first use. Every save and read goes through Instance, and overloads handle String and int
 * values; each save calls commit.
 */
package com.syrivik.sotaysuckhoe;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    public static SharedPreferences sharedPreferences;
    public static String COUNTRY ="country";

    /**
     * Only the first caller's context is used to open the file; later contexts are ignored because
     * the handle is already cached.
     */
    public static SharedPreferences Instance(Context context) {
        if (sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static void SaveData(Context context, String name, String value) {
        SharedPreferences.Editor editor = Instance(context).edit();
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * Used by MainActivity to store the "ads" value; it must be read back with the int GetData
     * overload, since the stored value is an int.
     */
    public static void SaveData(Context context, String name, int value) {
        SharedPreferences.Editor editor = Instance(context).edit();
        editor.putInt(name, value);
        editor.commit();
    }
    public static String GetData(Context context, String name, String value_default) {
        return Instance(context).getString(name, value_default);
    }

    public static int GetData(Context context, String name, int value_default) {
        return Instance(context).getInt(name, value_default);
    }

    public static boolean contains(Context context, String name){
        return Instance(context).contains(name);
    }
}
