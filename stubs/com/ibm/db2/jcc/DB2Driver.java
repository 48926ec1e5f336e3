/*
 * DB2 STAND-IN, not IBM's driver: this class takes the place of IBM's JCC driver and of the
 * DB2 for z/OS subsystem behind it, and hands the SQL work on to an H2 TCP server (see README).
 */
package com.ibm.db2.jcc;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2Driver implements Driver {

    private static final String PREFIX = "jdbc:db2:";

    // the one H2 account that every DB2 user is mapped to
    static final String H2_USER = "DB2STANDIN";

    static {
        try {
            DriverManager.registerDriver(new DB2Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /**
     * jdbc:db2://HOST:PORT/LOCATION:key=value;... becomes jdbc:h2:tcp://HOST:PORT/LOCATION;MODE=DB2
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String rest = url.substring(PREFIX.length() + 2);
        int slash = rest.indexOf('/');
        int colon = rest.indexOf(':', slash);
        String server = rest.substring(0, slash);
        String location = colon < 0 ? rest.substring(slash + 1) : rest.substring(slash + 1, colon);
        String traceFile = null;
        if (colon >= 0) {
            // Of the URL options only traceFile is read; keepdynamic and the rest are ignored in
            // this stub, whereas IBM's driver applies them.
            for (String option : rest.substring(colon + 1).split(";")) {
                if (option.startsWith("traceFile="))
                    traceFile = option.substring("traceFile=".length());
            }
        }
        String user = info.getProperty("user");
        if (user == null || user.isEmpty())
            throw new SQLException("No user given for the connection", "28000", -4214);

        // "./": the database file lies in the H2 server's base directory
        Connection h2 = DriverManager.getConnection("jdbc:h2:tcp://" + server + "/./" + location + ";MODE=DB2",
            H2_USER, "");
        Subsystem subsystem = new Subsystem(h2, traceFile);
        subsystem.open(user);
        return (Connection) Proxy.newProxyInstance(DB2Driver.class.getClassLoader(),
                new Class<?>[] { Connection.class }, subsystem);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 4;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
