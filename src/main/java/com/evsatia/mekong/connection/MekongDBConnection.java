package com.evsatia.mekong.connection;

import android.os.Handler;
import android.util.Log;

import com.evsatia.mekong.util.Action;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds one JDBC connection for the whole process, opened when the class is first loaded, or by
 * the first query when that failed (on the main thread, say). Each query gets a Statement of its
 * own. The address and the account come from settings (mekong.jdbc.url, mekong.jdbc.user,
 * mekong.jdbc.password), not from the app.
 */
public class MekongDBConnection {
    private final String _driver = "com.mysql.jdbc.Driver";
    private final String _url = System.getProperty("mekong.jdbc.url", "jdbc:mysql://192.168.0.104:3306/test");
    private final String _user = System.getProperty("mekong.jdbc.user");
    private final String _password = System.getProperty("mekong.jdbc.password");

    private Connection _connection = null;
    private static MekongDBConnection _sInstance = new MekongDBConnection();

    public static MekongDBConnection getInstance() { return _sInstance; }
    /**
     * If the driver fails to load or the connection fails, the exception is logged here and the
     * next query connects again, or throws SQLException.
     */
    private MekongDBConnection()
    {
        try {
            Class.forName(_driver);
            _connection = DriverManager.getConnection(_url, _user, _password);
            Log.d("SimpleDBClient", "connection was successful");
        } catch (Exception e) {
            Log.d("SimpleDBClient", "error");
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if(_connection != null) {
            _connection.close();
        }
        super.finalize();
    }

    /** A Statement of the query's own, so that one query does not close another's ResultSet. */
    private synchronized Statement statement() throws SQLException
    {
        if (_connection == null) {
            _connection = DriverManager.getConnection(_url, _user, _password);
        }
        return _connection.createStatement();
    }

    public ResultSet executeSyncQuery(String query) throws SQLException
    {
        return statement().executeQuery(query);
    }

    /**
     * The query runs on a worker thread; onFinished is called on the calling thread's Looper
     * (new Handler()), with null when the query failed.
     */
    public void executeAsyncQuery(final String query, final Action<ResultSet> onFinished)
    {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultSet result = null;
                try {
                    result = statement().executeQuery(query);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                final ResultSet done = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFinished.call(done);
                    }
                });
            }
        }).start();
    }

    public void testQuery()
    {
        try {
            ResultSet rs = statement().executeQuery("select * from example");
            while (rs.next()) {
                // JDBC column indexes start at 1, so this reads the second column.
                Log.d("SimpleDBClient", rs.getString(2));
            }
        } catch (Exception e) {
            Log.d("SimpleDBClient", "error");
            e.printStackTrace();
        }
    }
}
