/*
 * Supplies cursors to SQLiteDatabase by forwarding each newCursor call, with its framework
 * arguments and the stored object, to one of two static methods of FrameworkSQLiteDatabase chosen
 * by the stored int.
 */
package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

import query.SqliteQueryCallback;

public final class a_2 implements SQLiteDatabase.CursorFactory {

    /**
     * Only 0 is distinguished; every other value takes the default branch.
     */
    public final int a;
    /**
     * Must be a SupportSQLiteQuery when a is 0 and a SqliteQueryCallback otherwise; the cast
     * happens on each newCursor call, so a mismatch throws there.
     */
    public final Object b;

    public a_2(int id, Object obj) {
        this.a = id;
        this.b = obj;
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {

        int kind = this.a;
        Object obj = this.b;

        switch (kind) {
            case 0:
                return FrameworkSQLiteDatabase.a((SupportSQLiteQuery) obj, db, driver, editTable, query);
            default:
                return FrameworkSQLiteDatabase.b((SqliteQueryCallback) obj, db, driver, editTable, query);
        }
    }
}
