/*
 * Callback pair: one method runs work on an SQLiteDatabase and returns an Object array; the other
 * takes Object varargs.
 */
package com.syrivik.sotaysuckhoe;

import android.database.sqlite.SQLiteDatabase;

public interface OnTransaction {
    //Transaction
    public Object[] transaction(SQLiteDatabase db);

    //end Transaction
    public void endTransaction(Object... data);
}
