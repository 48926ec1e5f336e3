/*
 * DB2 STAND-IN, not part of the product: the stored procedure DSNACCMO of the DB2 subsystem that
 * the stand-in plays, as the CallableStatement that prepareCall("CALL DSNACCMO(...)") gives. It
 * runs the utility statements that DSNACC.MO_TBL and MO_TBL2 list; of them it understands
 * RUNSTATS TABLESPACE, which stores each table's row count and the time in the catalog.
 */
package com.ibm.db2.jcc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

class DSNACCMO implements InvocationHandler {

    private final Subsystem subsystem;
    // parameters 1-13 as DSNACCMO numbers them; 9-13 are set by execute()
    private final Object[] parameters = new Object[14];
    // the number of the next output line of the object
    private int seqno;

    DSNACCMO(Subsystem subsystem) {
        this.subsystem = subsystem;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "setShort":
            case "setInt":
            case "setString":
                parameters[(Integer) args[0]] = args[1];
                return null;
            case "setNull":
                parameters[(Integer) args[0]] = null;
                return null;
            case "registerOutParameter":
            case "close":
                return null;
            case "execute":
                execute();
                return Boolean.TRUE;
            case "getShort":
                return ((Number) parameters[(Integer) args[0]]).shortValue();
            case "getInt":
                return ((Number) parameters[(Integer) args[0]]).intValue();
            case "getString":
                return String.valueOf(parameters[(Integer) args[0]]);
            case "getResultSet":
                return subsystem.h2().createStatement().executeQuery(
                    "SELECT OBJECTID, SEQNO, TEXT FROM DSNACC.MO_SYSPRINT ORDER BY OBJECTID, SEQNO");
            default:
                throw new SQLFeatureNotSupportedException("DSNACCMO stand-in: " + method.getName());
        }
    }

    /**
     * Runs, for the first n objects of MO_TBL, the MO_TBL2 statement of the object's STMTID with
     * &OBJECT. replaced by its name; the output lines go to MO_SYSPRINT.
     */
    private void execute() throws SQLException {
        // The objects run one by one here. Parameter 1 only shapes the count in parameter 11,
        // whereas DSNACCMO runs utilities in parallel.
        int parallel = ((Number) parameters[1]).intValue();
        int objects = ((Number) parameters[6]).intValue();
        int executed = 0;
        int highest = 0;
        subsystem.update("DELETE FROM DSNACC.MO_SYSPRINT");
        for (String[] object : subsystem.rows(
                "SELECT OBJECTID, STMTID, NAME FROM DSNACC.MO_TBL ORDER BY OBJECTID LIMIT ?", objects)) {
            int objectId = Integer.parseInt(object[0]);
            String statement = "";
            for (String[] text : subsystem.rows(
                    "SELECT STMTTEXT FROM DSNACC.MO_TBL2 WHERE STMTID = ? ORDER BY SEQNO LIMIT 1", object[1]))
                statement = text[0].replace("&OBJECT.", object[2].trim());
            seqno = 0;
            print(objectId, statement);
            int rc = runstats(objectId, new Subsystem.Sql(statement));
            print(objectId, "UTILITY EXECUTION COMPLETE, HIGHEST RETURN CODE=" + rc);
            executed++;
            highest = Math.max(highest, rc);
        }
        parameters[9] = executed;
        parameters[10] = highest;
        parameters[11] = Math.min(parallel, objects);
        parameters[12] = highest == 0 ? 0 : 12;
        parameters[13] = executed + " utilities executed";
    }

    /**
     * RUNSTATS TABLESPACE (db.ts) ...: each table's row count becomes its CARDF; return code 0,
     * or 8 for a missing tablespace or another statement
     */
    private int runstats(int objectId, Subsystem.Sql q) throws SQLException {
        // Any utility other than RUNSTATS TABLESPACE returns 8 here without running, whereas
        // DSNACCMO runs it.
        if (!q.accept("RUNSTATS") || !q.accept("TABLESPACE"))
            return 8;
        q.accept("(");
        String[] ts = q.tablespace();
        if (!subsystem.tablespaceExists(ts[0], ts[1]))
            return 8;
        for (String[] table : subsystem.rows(
                "SELECT TBCREATOR, TBNAME FROM SYSIBM.PLACES WHERE DBNAME = ? AND TSNAME = ?", ts[0], ts[1])) {
            String count = subsystem.rows("SELECT COUNT(*) FROM " + Subsystem.quote(table[0]) + "."
                + Subsystem.quote(table[1])).get(0)[0];
            subsystem.update("UPDATE SYSIBM.PLACES SET CARDF = ?, STATSTIME = CURRENT_TIMESTAMP"
                + " WHERE TBCREATOR = ? AND TBNAME = ?", count, table[0], table[1]);
            print(objectId, "TABLE " + table[0] + "." + table[1] + " CARDF=" + count);
        }
        subsystem.update("UPDATE SYSIBM.TABLESPACES SET STATSTIME = CURRENT_TIMESTAMP WHERE DBNAME = ? AND NAME = ?",
            ts[0], ts[1]);
        return 0;
    }

    private void print(int objectId, String text) throws SQLException {
        subsystem.update("INSERT INTO DSNACC.MO_SYSPRINT VALUES (?, ?, ?)", objectId, seqno++, text);
    }
}
