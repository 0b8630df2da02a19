package com.syrivik.sotaysuckhoe;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.syrivik.sotaysuckhoe.Object.Post;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stored objects through DatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @DatabaseKey.PrimaryKey("n")
    @DatabaseKey.Table("Num")
    public static class Num {
        public int n;
    }

    interface Work {
        Object on(SQLiteDatabase db);
    }

    /** Runs work inside DatabaseHelper.RunTransction and hands back what endTransaction got. */
    static Object run(final Work work) {
        final Object[] result = new Object[1];
        DatabaseHelper.RunTransction(RuntimeEnvironment.getApplication(), new OnTransaction() {
            @Override
            public Object[] transaction(SQLiteDatabase db) {
                return new Object[]{work.on(db)};
            }

            @Override
            public void endTransaction(Object... data) {
                result[0] = data[0];
            }
        });
        return result[0];
    }

    static List<String> pids(Object posts) {
        List<String> pids = new ArrayList<>();
        for (Object post : (List<?>) posts) pids.add(((Post) post).pid);
        return pids;
    }

    @Before
    public void setUp() {
        TestHost.resetApp();
    }

    @Test
    public void savedPostIsReadBackInOrderAndDeletedByItsKey() {
        assertEquals(0L, run(db -> DatabaseUtils.queryNumEntries(db, "Post")));
        run(db -> {
            DatabaseHelper.UpdateTable(db, new Post("1", "B", "d1", "c1", "2026-01-01", "i1"));
            DatabaseHelper.UpdateTable(db, new Post("2", "A", "d2", "c2", "2026-01-02", "i2"));
            DatabaseHelper.UpdateTable(db, new Post("3", "C", "d3", "c3", "2026-01-01", "i3"));
            return null;
        });
        List<?> read = (List<?>) run(db -> DatabaseHelper.getAllRecord(db, Post.class, null,
                "date = '2026-01-01'", "title", DatabaseHelper.ORDER_DESC));
        assertEquals(Arrays.asList("3", "1"), pids(read));
        Post first = (Post) read.get(0);
        assertEquals("C|d3|c3|i3", first.title + "|" + first.description + "|" + first.content + "|" + first.image);

        run(db -> {
            DatabaseHelper.DeleteObject(db, new Post("3", null, null, null, null, null));
            return null;
        });
        assertEquals(Arrays.asList("2", "1"), pids(run(db -> DatabaseHelper.getAllRecord(db, Post.class, "title", DatabaseHelper.ORDER_ASC))));
    }

    @Test
    public void groupByAndResetTable() {
        run(db -> {
            DatabaseHelper.UpdateTable(db, Arrays.asList(new Post("1", "A", "d", "c", "2026-01-02", "i"),
                    new Post("2", "B", "d", "c", "2026-01-01", "i"), new Post("3", "C", "d", "c", "2026-01-02", "i")));
            return null;
        });
        assertEquals(Arrays.asList("2026-01-02", "2026-01-01"),
                run(db -> DatabaseHelper.getGroupBy(db, Post.class, "date", DatabaseHelper.ORDER_DESC)));
        assertEquals(Arrays.asList("2026-01-02"), run(db -> DatabaseHelper.getGroupBy(db, Post.class, "date", "title != 'B'")));

        run(db -> {
            DatabaseHelper.resetTable(db, Arrays.asList(new Post("9", "Z", "d", "c", "2026-02-01", "i")), Post.class);
            return null;
        });
        assertEquals(Arrays.asList("9"), pids(run(db -> DatabaseHelper.getAllRecord(db, Post.class))));
    }

    @Test
    public void intKeyedObjectIsInsertedAsNewAndDeletedByItsKey() {
        Num seven = new Num();
        seven.n = 7;
        run(db -> {
            DatabaseHelper.UpdateTable(db, seven, true);
            return null;
        });
        assertEquals(1, ((List<?>) run(db -> DatabaseHelper.getAllRecord(db, Num.class))).size());
        run(db -> {
            DatabaseHelper.DeleteObject(db, seven);
            return null;
        });
        assertEquals(0, ((List<?>) run(db -> DatabaseHelper.getAllRecord(db, Num.class))).size());
    }
}
