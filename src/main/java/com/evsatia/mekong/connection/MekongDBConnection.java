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
 * Holds one JDBC connection and one shared Statement for the whole process, opened eagerly when
 * the class is first loaded.
 */
public class MekongDBConnection {
    private final String _driver = "com.mysql.jdbc.Driver";
    private final String _url = System.getProperty("mekong.jdbc.url", "jdbc:mysql://192.168.0.104:3306/test");
    private final String _user = "user_id";
    private final String _password = "password";

    private Connection _connection = null;
    private Statement _statement = null;
    private static MekongDBConnection _sInstance = new MekongDBConnection();

    public static MekongDBConnection getInstance() { return _sInstance; }
    /**
     * If the driver fails to load or the connection fails, the exception is only logged and
     * _statement stays null, so every later query throws NullPointerException.
     */
    private MekongDBConnection()
    {
        try {
            Class.forName(_driver);
            _connection = DriverManager.getConnection(_url, _user, _password);
            Log.d("SimpleDBClient", "connection was successful");
            _statement = _connection.createStatement();
        } catch (Exception e) {
            Log.d("SimpleDBClient", "error");
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if(_statement != null) {
            _statement.close();
        }
        if(_connection != null) {
            _connection.close();
        }
        super.finalize();
    }

    /**
     * All queries share one Statement, and running a new query closes the ResultSet returned by
     * the previous one.
     */
    public ResultSet executeSyncQuery(String query) throws SQLException
    {
        return _statement.executeQuery(query);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the query runs later on that same
     * thread. On SQLException onFinished is never called.
     */
    public void executeAsyncQuery(final String query, final Action<ResultSet> onFinished)
    {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    onFinished.call(_statement.executeQuery(query));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void testQuery()
    {
        try {
            ResultSet rs = _statement.executeQuery("select * from example");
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
