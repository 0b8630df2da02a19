/*
 * Maps objects with public int, String and boolean fields to SQLite tables through reflection, and
 * provides one shared SQLiteOpenHelper for the app. Table and key names come from the
 * DatabaseKey.Table and DatabaseKey.PrimaryKey annotations on each class. createTable builds the
 * schema, UpdateTable and DeleteObject write rows, and getAllRecord and getGroupBy read them back
 * into new objects or single-column lists. RunTransction wraps a caller's work in one transaction
 * and hands its result back through OnTransaction. Fields of any other type are ignored when
 * creating, writing and reading.
 */
package com.syrivik.sotaysuckhoe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syrivik.sotaysuckhoe.Object.Post;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    public final static String TAG = "DatabaseHelper";
    public static final String DATABASE_NAME = "DATABASE_RECORD";
    /**
     * Not final: onUpgrade overwrites it with the new version number.
     */
    public static int DATABASE_VERSION = 1;

    //Sort Order
    public static final int ORDER_NO = -1;
    /**
     * These values are compared only by equality, so ORDER_NO and any other integer add no ASC or
     * DESC keyword to a query.
     */
    public static final int ORDER_ASC = 1;
    public static final int ORDER_DESC = 0;


    public static DatabaseHelper databaseHelper;
    /**
     * Lazy singleton; synchronized so that two threads cannot each create a helper. Later calls
     * ignore the context they pass.
     */
    public static synchronized DatabaseHelper Instance(Context context)
    {
        if(databaseHelper==null) databaseHelper= new DatabaseHelper(context);
        return databaseHelper;
    }

    public DatabaseHelper(Context context) {
        super( context,DATABASE_NAME,null,DATABASE_VERSION);

    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Only the Post table is created here; tables for other annotated classes are created on
        // their first insert by UpdateTable.
        sqLiteDatabase.execSQL(createTable(Post.class));
    }
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        // Stores the new version in the static field, then runs the same CREATE TABLE statement as
        // onCreate.
        DATABASE_VERSION = newVer;
        onCreate(sqLiteDatabase);
    }

    //region "TABLE"
    public static String createTable(Class table) {
        // getFields returns public fields only, including inherited ones, so non-public state
        // never becomes a column.
        Field[] Fields = table.getFields();
        // The table is named after the class's simple name, while the other methods address tables
        // by the Table annotation value, so the two must match for reads and writes to reach this
        // table.
        String script ="CREATE TABLE "+ table.getSimpleName() +"(";
        for (int i = 0; i < Fields.length; i++) {
            // Example: class Item with public int id, String name, boolean done and PrimaryKey
            // "id" gives "CREATE TABLE Item(id INTEGER PRIMARY KEY,name TEXT,done INTEGER)";
            // booleans are stored as 0 or 1.
            if (Fields[i].getType() == int.class || Fields[i].getType() == boolean.class) {
                script += Fields[i].getName() + " INTEGER";
            } else if (Fields[i].getType() == String.class) {
                script += Fields[i].getName() + " TEXT";
            } else {
                continue;
            }

            // The class must carry a PrimaryKey annotation, otherwise this throws a
            // NullPointerException at the first mapped field.
            if (Fields[i].getName().equals(((DatabaseKey.PrimaryKey)table.getAnnotation(DatabaseKey.PrimaryKey.class)).value())) {
                script += " PRIMARY KEY";
            }
            script +=",";
        }
        // Removes the comma left after the last column; if no field maps, the result is "CREATE
        // TABLE Item()".
        if(script.charAt(script.length()-1)==',')  script = script.substring(0,script.length()-1);
        script += ")";
        Log.e("script",script);
        return script;
    }
    public static void resetTable(SQLiteDatabase db,List object,Class tables)
    {
        // A null list leaves the table untouched; an empty list drops it and does not recreate it.
        if(object==null) return;
        String table = tables.getSimpleName();
        db.execSQL("DROP TABLE IF EXISTS " + table);
        if(object.size()==0) return;
        db.execSQL(createTable(tables));

        UpdateTable(db,object);
    }

    public static void resetTable(SQLiteDatabase db,Object object, Class tables)
    {
        // This overload takes the table name from the Table annotation, while the List overload
        // uses the class's simple name.
        String table = ((DatabaseKey.Table) tables.getAnnotation(DatabaseKey.Table.class)).value();
        db.execSQL("DROP TABLE IF EXISTS " + table);
        db.execSQL(createTable(tables));

        UpdateTable(db,object);
    }
    //endregion
    //region "UPDATE TABLE"
    public static void UpdateTable(SQLiteDatabase db, List object) {
        // Objects are inserted one at a time and may be of different classes; each row's table and
        // columns come from its own class.
        for (int i = 0; i < object.size(); i++) {
            String table= object.get(i).getClass().getAnnotation(DatabaseKey.Table.class).value();
            ContentValues insertValues = new ContentValues();
            Field[] Fields = object.get(i).getClass().getFields();
            for (Field field : Fields) {
                try {
                    if (field.getType() == int.class) {
                        insertValues.put(field.getName(), field.getInt(object.get(i)));
                    } else if (field.getType() == String.class) {
                        insertValues.put(field.getName(), (String) field.get(object.get(i)));
                    }else if (field.getType() == boolean.class) {
                        if(field.getBoolean(object.get(i))) insertValues.put(field.getName(), 1);
                        else insertValues.put(field.getName(), 0);
                    }
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "updateTable: " + e.getMessage());
                }
            }
            // Create the table if it does not exist yet
            try {
                // The probe SELECT throws when the table does not exist, and the catch then
                // creates it; the finally block inserts in both cases.
                db.rawQuery("SELECT * FROM " + table, null).close();
            } catch (Exception ex) {
                db.execSQL(createTable(object.get(i).getClass()));
            } finally {
                // SQLiteDatabase.insert returns -1 instead of throwing when a row fails, for
                // example on a duplicate primary key, so an existing key is not added a second
                // time.
                db.insert(table, null, insertValues);
            }
        }
    }


    public static void DeleteObject(SQLiteDatabase db,List object)  {
        for (int i = 0; i < object.size(); i++) {
            try {
                String table= object.get(i).getClass().getAnnotation(DatabaseKey.Table.class).value();
                String primakey=object.get(i).getClass().getAnnotation(DatabaseKey.PrimaryKey.class).value();
                // The key value is turned into text and bound as an argument, so both int and
                // String keys match. Any failure for one object, such as a missing annotation or
                // field, skips only that object.
                String id = String.valueOf(object.get(i).getClass().getField(primakey).get(object.get(i)));
                db.delete(table,primakey+" = ?",new String[]{id});
            } catch (Exception e) { }

        }
    }
    public static void DeleteObject(SQLiteDatabase db,Object object)  {
        // Wraps the single object in a one-element list.
        DeleteObject(db, Arrays.asList(object));
    }
    public static void UpdateTable(SQLiteDatabase db, Object object, boolean isNew) {
        String table = object.getClass().getAnnotation(DatabaseKey.Table.class).value();
        String key=object.getClass().getAnnotation(DatabaseKey.PrimaryKey.class).value();

        ContentValues insertValues = new ContentValues();

        // New objects are inserted. Both annotations are read before this branch, so a class
        // lacking either throws on both paths.
        if(isNew)
        {
            UpdateTable(db, object);
            return;
        }
        try {
            String where = key+" = ";
            String[] whereArgs = null;
            Field fieldkey = object.getClass().getField(key);
            // An int key is written straight into the clause, e.g. key id with value 5 gives "id =
            // 5"; a String key is bound through a placeholder instead.
            if (fieldkey.getType() == int.class) {
                where += " " + fieldkey.getInt(object);
            } else if (fieldkey.getType() == String.class) {
                where += " ?";
                whereArgs = new String[]{(String) fieldkey.get(object)};
            }

            Field[] Fields = object.getClass().getFields();
            for (Field field : Fields) {
                // The key column is left out of the values, so the update never rewrites it.
                if(field.getName().equals(fieldkey.getName())) continue;
                if (field.getType() == int.class) {
                    insertValues.put(field.getName(), field.getInt(object));
                } else if (field.getType() == String.class) {
                    insertValues.put(field.getName(), (String) field.get(object));
                }else if (field.getType() == boolean.class) {
                    if(field.getBoolean(object)) insertValues.put(field.getName(), 1);
                    else insertValues.put(field.getName(), 0);
                }
            }
            // Changes every row whose key matches; if none matches nothing happens, since this
            // path never inserts.
            db.update(table, insertValues,where,whereArgs);
        } catch (Exception ex) {
            Log.e(TAG, "updateTable: " + ex.getMessage());
        }
    }
    public static void UpdateTable(final SQLiteDatabase db, Object object) {
        // A null object is ignored rather than inserted.
        if (object == null) return;
        UpdateTable(db, Arrays.asList(object));
    }

    //endregion
    //region "GET TABLE"

    public static List getAllRecord(SQLiteDatabase db,Class<?> table)
    {
        return getAllRecord(db,table,null,null,null,ORDER_NO);
    }
    public static List getAllRecord(SQLiteDatabase db,Class<?> table, String where)
    {
        return getAllRecord(db,table,null,where,null,ORDER_NO);
    }
    public static List getAllRecord(SQLiteDatabase db,Class<?> table,String Field, int ORDER)
    {
        return getAllRecord(db,table,null,null,Field,ORDER);
    }
    public static List getAllRecord(SQLiteDatabase db,Class<?> table,String selectString,String where, String FieldOrder,int ORDER)
    {
        String tableName = table.getAnnotation(DatabaseKey.Table.class).value();

        // Trace for a class whose Table value is Post: where "pid = 'a'", FieldOrder "date" and
        // ORDER_DESC give "SELECT * FROM Post WHERE pid = 'a' ORDER BY date DESC". The where text
        // is pasted in as given, so callers must quote the values themselves.
        List mListObj = new ArrayList();
        where = where==null?"":" WHERE " +where;
        FieldOrder = FieldOrder==null?"":" ORDER BY " +FieldOrder;

        String direction ="";
        if(ORDER==ORDER_ASC) direction = " ASC";
        else if(ORDER==ORDER_DESC)direction=" DESC";//"ASC" có nghĩa là sắp xếp tăng dần.
        Cursor c = null;
        selectString=selectString==null?"*":selectString;
        //--------------DEBUG-------------------
        String query ="SELECT "+selectString+" FROM "+tableName+where+FieldOrder+ direction;
        Log.e(TAG ,"getAllRecord: "+query);
        //--------------DEBUG-------------------
        try
        {
            c=db.rawQuery(query,null);
            if(c.moveToFirst()) {
                do {
                    try {
                        // Each row becomes a new instance, which needs a public no-argument
                        // constructor; a row that fails to map is logged and left out.
                        Object record= Class.forName(table.getName()).newInstance();

                        Field[] Fields = table.getFields();
                        for (Field field : Fields) {
                            if (field.getType() == String.class) {
                                try {
                                    field.set(record, c.getString(c.getColumnIndex(field.getName())));
                                } catch (Exception ex) {
                                    field.set(record, c.getString(c.getColumnIndex(field.getName())));
                                }
                            } else if (field.getType() == int.class) {
                                field.set(record, c.getInt(c.getColumnIndex(field.getName())));
                            }
                            else if (field.getType() == boolean.class) {
                                // Only a stored 1 reads back as true; 0 or any other number gives
                                // false.
                                if(c.getInt(c.getColumnIndex(field.getName()))==1) field.set(record, true);
                                else field.set(record, false);
                            }
                        }
                        mListObj.add(record);
                    } catch (Exception ex) {
                        Log.e(TAG, "getAllRecord where: " + ex.getMessage());
                    }
                } while (c.moveToNext());
            }
            c.close();
        }catch (Exception ex){}
        // Errors from the query itself are swallowed above, so a failing query returns an empty
        // list.
        return mListObj;
    }
    public static List getGroupBy(SQLiteDatabase db,Class<?> table,String Feild)
    {
        // Groups by the same column it orders by, with no direction.
        return getGroupBy(db,table,Feild,Feild,null,ORDER_NO);
    }

    public static void RunTransction(Context context, OnTransaction onTransaction)
    {
        // Uses the shared helper. The database is closed at the end of every call, so the next
        // call opens it again.
        SQLiteDatabase db = Instance(context).getReadableDatabase();
        db.beginTransaction();
        Object[] results;
        try {
            // If transaction throws, the work is rolled back, the database is closed and the
            // exception passes on, so endTransaction is not called.
            results = onTransaction.transaction(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        // Runs on the calling thread after the commit and close, and receives the array that
        // transaction returned.
        onTransaction.endTransaction(results);
    }
    public static List getGroupBy(SQLiteDatabase db,Class<?> table,String Feild,String FieldOrder,String Where,int ORDER)
    {
        String tableName = table.getAnnotation(DatabaseKey.Table.class).value();
        List mListObj = new ArrayList();
        String direction ="";
        if(ORDER==ORDER_ASC) direction = "ASC";
        else if(ORDER==ORDER_DESC)direction="DESC";//"ASC" có nghĩa là sắp xếp tăng dần.
        String groupby = " GROUP BY " + Feild;
        FieldOrder =  FieldOrder==null? "":" ORDER BY " +FieldOrder;
        String where = Where == null ? "" : " WHERE " + Where;
        Field field = null;
        try {
            // When the name is not a field of the class, such as an expression, field stays null
            // and every value is read as a string.
            field = table.getField(Feild);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        Log.e(TAG ,"getGroupBy: SELECT "+Feild+" FROM "+tableName+where+groupby+FieldOrder+" "+direction);
        try {
            // Example: Feild "date", ORDER_ASC and no where give "SELECT date FROM Post GROUP BY
            // date ORDER BY date ASC"; only the first result column is read.
            Cursor c = db.rawQuery("SELECT " + Feild + " FROM " + tableName+where+groupby+FieldOrder+" "+direction, null);

            if (c.moveToFirst()) {
                do {
                    try
                    {
                        // Values come back as String, Integer or Boolean according to the field
                        // type; a field of another type adds nothing for that row.
                        if(field==null) mListObj.add(c.getString(0));
                        else if (field.getType() == String.class) {
                            mListObj.add( c.getString(0));
                        } else if (field.getType() == int.class) {
                            mListObj.add(c.getInt(0));
                        }
                        else if (field.getType() == boolean.class) {
                            if(c.getInt(0)==1) mListObj.add(true);
                            else mListObj.add(false);
                        }
                    }catch (Exception ex)
                    {
                        Log.e(TAG,"getGroupBy: "+ ex.toString());
                    }
                } while (c.moveToNext());
            }
            c.close();
        }catch (Exception ex){}


        return mListObj;
    }
    public static List getGroupBy(SQLiteDatabase db,Class<?> table,String Feild,String Where)
    {
        // No ORDER BY is added here, so the order of the groups is left to SQLite.
        return getGroupBy(db,table,Feild,null,Where,ORDER_NO);
    }
    public static List getGroupBy(SQLiteDatabase db,Class<?> table,String Feild,int ORDER)
    {
        return getGroupBy(db,table,Feild,Feild,null,ORDER);
    }

    public static List getGroupBy(SQLiteDatabase db,String Feild) {
        List mListObj = new ArrayList();
        // Reads the fixed Medication table through a subquery sorted by purchase_date descending,
        // then groups by the given column and returns each value as a string. A failing query here
        // throws to the caller instead of returning an empty list.
        Cursor c = db.rawQuery("SELECT " + Feild + " FROM (SELECT * FROM Medication ORDER BY purchase_date DESC ) GROUP BY " + Feild, null);

        if (c.moveToFirst()) {
            do {
                try
                {
                    mListObj.add( c.getString(0));
                }catch (Exception ex)
                {
                    Log.e(TAG,"getGroupBy: "+ ex.toString());
                }
            } while (c.moveToNext());
        }

        c.close();
        return mListObj;
    }
}
