package com.evsatia.mekong.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
	}

	@Test
	public void queriesRunNowLaterAndInTheTestQuery() throws Exception {
		MekongDBConnection db = MekongDBConnection.getInstance();
		ResultSet rs = db.executeSyncQuery("select id, name from example order by id");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertEquals("mekong", rs.getString(2));
		assertTrue(rs.next());
		assertEquals("delta", rs.getString("name"));
		assertFalse(rs.next());

		// the asynchronous query runs on this thread's looper, after the caller returns
		List<String> names = new ArrayList<String>();
		db.executeAsyncQuery("select name from example order by id", result -> {
			try {
				while (result.next())
					names.add(result.getString(1));
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			return null;
		});
		assertTrue(names.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("mekong", "delta"), names);

		ShadowLog.clear();
		db.testQuery();
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SimpleDBClient"))
			logged.add(item.msg);
		assertTrue(logged.containsAll(Arrays.asList("mekong", "delta")));

		// a missing table: the synchronous query throws, the asynchronous one never calls back
		assertThrows(SQLException.class, () -> db.executeSyncQuery("select * from missing_table"));
		boolean[] called = new boolean[1];
		db.executeAsyncQuery("select * from missing_table", result -> {
			called[0] = true;
			return null;
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(called[0]);
	}
}
