/*
 * Runs MekongDBConnection against a live MySQL-protocol database, reading the two rows of table
 * example. It covers synchronous queries, a second query over an open result, and an asynchronous
 * query whose callback arrives through the main looper. It also checks the testQuery log lines
 * under tag SimpleDBClient and how both query kinds fail on a missing table. The static block sets
 * the mekong.jdbc properties before the class under test loads, and only when they were not given
 * from outside.
 */
package com.evsatia.mekong.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** MekongDBConnection against the MariaDB of this machine (.ci/run: database test, table example). */
@RunWith(RobolectricTestRunner.class)
public class MekongDBConnectionTest {
	static {
		// read once, when MekongDBConnection first loads
		if (System.getProperty("mekong.jdbc.url") == null)
			System.setProperty("mekong.jdbc.url", "jdbc:mysql://127.0.0.1:3306/test?useSSL=false");
		// The password is set only together with the default user, so a user given from outside
		// must come with its own password property.
		if (System.getProperty("mekong.jdbc.user") == null) {
			System.setProperty("mekong.jdbc.user", "user_id");
			System.setProperty("mekong.jdbc.password", "password");
		}
	}

	/** Runs this thread's looper until the worker's answer has been handed to the callback. */
	static void awaitCallback(boolean[] called) throws InterruptedException {
		// Allows up to 500 rounds of 20 ms, about ten seconds. Each sleep gives the worker time,
		// and idling the main looper runs any callback it has posted.
		for (int i = 0; i < 500 && !called[0]; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no callback", called[0]);
	}

	@Test
	public void queriesRunNowLaterAndInTheTestQuery() throws Exception {
		MekongDBConnection db = MekongDBConnection.getInstance();
		// The assertions below expect exactly two rows: id 1 named mekong, then delta.
		ResultSet rs = db.executeSyncQuery("select id, name from example order by id");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertEquals("mekong", rs.getString(2));
		assertTrue(rs.next());
		assertEquals("delta", rs.getString("name"));
		assertFalse(rs.next());

		// a second query leaves the first one's rows open
		ResultSet first = db.executeSyncQuery("select id from example order by id");
		// Its result is dropped; the point is that first can still be read afterwards.
		db.executeSyncQuery("select name from example");
		assertTrue(first.next());
		assertEquals(1, first.getInt(1));

		// the asynchronous query runs on a worker and answers on this thread's looper, after the caller returns
		List<String> names = new ArrayList<String>();
		// One-element arrays let the lambdas record results while the captured variables stay
		// effectively final.
		boolean[] answered = new boolean[1];
		db.executeAsyncQuery("select name from example order by id", result -> {
			try {
				while (result.next())
					names.add(result.getString(1));
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			answered[0] = true;
			return null;
		});
		// Nothing has arrived yet because the main looper has not been idled since the call.
		assertTrue(names.isEmpty());
		awaitCallback(answered);
		assertEquals(Arrays.asList("mekong", "delta"), names);

		// Clearing the log first means only testQuery's own lines are checked.
		ShadowLog.clear();
		db.testQuery();
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SimpleDBClient"))
			logged.add(item.msg);
		// containsAll lets other lines under the same tag pass.
		assertTrue(logged.containsAll(Arrays.asList("mekong", "delta")));

		// a missing table: the synchronous query throws, the asynchronous one answers null
		assertThrows(SQLException.class, () -> db.executeSyncQuery("select * from missing_table"));
		boolean[] called = new boolean[1];
		// The slot starts as a non-null result set, so the null assertion proves the callback
		// really wrote null.
		ResultSet[] failed = {first};
		db.executeAsyncQuery("select * from missing_table", result -> {
			failed[0] = result;
			called[0] = true;
			return null;
		});
		awaitCallback(called);
		assertNull(failed[0]);
	}
}
