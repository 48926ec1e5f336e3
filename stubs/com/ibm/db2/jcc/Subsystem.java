/*
 * DB2 STAND-IN, not part of the product: one connection to the DB2 subsystem that the stand-in
 * plays. It keeps CURRENT SQLID, creates the DB2 catalog in H2, and carries out the DB2 statements
 * that H2 does not know (storage groups, databases, tablespaces, GRANT ...) on that catalog; every
 * other statement goes to H2 as it is. H2's error codes are given as DB2 SQLCODEs (-601, -204).
 */
package com.ibm.db2.jcc;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

class Subsystem implements InvocationHandler {

    // made by the first connection to a new location; as in DB2, its columns hold no NULL
    private static final String[] CATALOG = {
        "CREATE SCHEMA SYSIBM",
        "CREATE TABLE SYSIBM.SYSSTOGROUP (NAME VARCHAR(128), CREATOR VARCHAR(128), VCATNAME VARCHAR(8) DEFAULT '')",
        "CREATE TABLE SYSIBM.SYSDATABASE (NAME VARCHAR(128), CREATOR VARCHAR(128), STGROUP VARCHAR(128))",
        "INSERT INTO SYSIBM.SYSDATABASE VALUES ('DSNDB04', 'SYSIBM', ''), ('DSNDB06', 'SYSIBM', '')",
        // the stand-in's own tables: the tablespaces, where each table is placed, and the grants
        "CREATE TABLE SYSIBM.TABLESPACES (NAME VARCHAR(128), DBNAME VARCHAR(128), CREATOR VARCHAR(128),"
            + " TYPE CHAR(1), LOCKRULE CHAR(1), LOCKMAX INT, STATSTIME TIMESTAMP DEFAULT '0001-01-01 00:00:00',"
            + " IMPLICIT BOOLEAN DEFAULT FALSE)",
        "INSERT INTO SYSIBM.TABLESPACES (NAME, DBNAME, CREATOR, TYPE, LOCKRULE, LOCKMAX)"
            + " VALUES ('SYSDBASE', 'DSNDB06', 'SYSIBM', ' ', 'P', 0)",
        "CREATE TABLE SYSIBM.PLACES (TBCREATOR VARCHAR(128), TBNAME VARCHAR(128), DBNAME VARCHAR(128),"
            + " TSNAME VARCHAR(128), CARDF DOUBLE DEFAULT -1, STATSTIME TIMESTAMP DEFAULT '0001-01-01 00:00:00',"
            + " VOLATILE CHAR(1) DEFAULT 'N')",
        "CREATE TABLE SYSIBM.GRANTS (GRANTOR VARCHAR(128), GRANTEE VARCHAR(128), PRIVILEGES VARCHAR(1000),"
            + " OBJECT VARCHAR(1000))",
        "CREATE VIEW SYSIBM.SYSTABLES AS SELECT T.TABLE_NAME NAME, T.TABLE_SCHEMA CREATOR,"
            + " CASE T.TABLE_TYPE WHEN 'VIEW' THEN 'V' WHEN 'GLOBAL TEMPORARY' THEN 'G' ELSE 'T' END TYPE,"
            + " COALESCE(P.DBNAME, 'DSNDB06') DBNAME, COALESCE(P.TSNAME, 'SYSTSTAB') TSNAME,"
            + " COALESCE(P.CARDF, -1) CARDF, COALESCE(P.STATSTIME, TIMESTAMP '0001-01-01 00:00:00') STATSTIME,"
            + " COALESCE(P.VOLATILE, 'N') VOLATILE"
            + " FROM INFORMATION_SCHEMA.TABLES T LEFT JOIN SYSIBM.PLACES P"
            + " ON P.TBCREATOR = T.TABLE_SCHEMA AND P.TBNAME = T.TABLE_NAME"
            + " WHERE T.TABLE_SCHEMA <> 'INFORMATION_SCHEMA'",
        "CREATE VIEW SYSIBM.SYSTABLESPACE AS SELECT S.NAME, S.DBNAME, S.CREATOR, S.TYPE,"
            + " (SELECT COUNT(*) FROM SYSIBM.SYSTABLES T WHERE T.DBNAME = S.DBNAME AND T.TSNAME = S.NAME) NTABLES,"
            + " S.LOCKRULE, S.LOCKMAX, S.STATSTIME FROM SYSIBM.TABLESPACES S",
        "CREATE VIEW SYSIBM.SYSINDEXES AS SELECT INDEX_NAME NAME, INDEX_SCHEMA CREATOR, TABLE_NAME TBNAME,"
            + " TABLE_SCHEMA TBCREATOR FROM INFORMATION_SCHEMA.INDEXES"
            + " WHERE INDEX_SCHEMA <> 'INFORMATION_SCHEMA' AND NOT IS_GENERATED",
        "CREATE VIEW SYSIBM.SYSCOLUMNS AS SELECT COLUMN_NAME NAME, TABLE_NAME TBNAME, TABLE_SCHEMA TBCREATOR,"
            + " ORDINAL_POSITION COLNO FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'",
        "CREATE TABLE SYSIBM.SYSDUMMY1 (IBMREQD CHAR(1))",
        "INSERT INTO SYSIBM.SYSDUMMY1 VALUES ('Y')",
        "CREATE SCHEMA DSNACC"
    };

    private final Connection h2;
    private final String traceFile;
    private String sqlid;

    Subsystem(Connection h2, String traceFile) {
        this.h2 = h2;
        this.traceFile = traceFile;
    }

    /**
     * Creates the catalog where the location is new and the DSNACCMO tables (H2 forgets temporary
     * tables when it closes the database), then CURRENT SQLID becomes the user.
     */
    void open(String user) throws SQLException {
        // The catalog made here keeps only a few columns of each DB2 catalog table, and SYSTABLES,
        // SYSINDEXES and SYSCOLUMNS are views over H2's INFORMATION_SCHEMA, whereas the DB2
        // catalog tables carry many more columns.
        if (!exists("SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'SYSIBM'")) {
            for (String ddl : CATALOG)
                execute(ddl);
        }
        StringBuilder moTbl = new StringBuilder("CREATE GLOBAL TEMPORARY TABLE IF NOT EXISTS DSNACC.MO_TBL"
            + " (OBJECTID INT, STMTID INT, TYPE VARCHAR(10), NAME VARCHAR(257), PART INT, RESTART VARCHAR(3),"
            + " UTILITY_NAME VARCHAR(20), C8 CHAR(1)");
        for (int i = 9; i <= 47; i++)
            moTbl.append(", C").append(i).append(i % 3 == 2 ? " INT" : " VARCHAR(128)");
        execute(moTbl.append(")").toString());
        execute("CREATE GLOBAL TEMPORARY TABLE IF NOT EXISTS DSNACC.MO_TBL2 (STMTID INT, SEQNO INT, STMTTEXT VARCHAR(4000))");
        execute("CREATE GLOBAL TEMPORARY TABLE IF NOT EXISTS DSNACC.MO_SYSPRINT (OBJECTID INT, SEQNO INT, TEXT VARCHAR(4000))");
        setSqlid(user);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        trace(method, args);
        if (method.getName().equals("prepareCall")) {
            Sql call = new Sql((String) args[0]);
            if (call.accept("CALL") && call.accept("DSNACCMO"))
                return Proxy.newProxyInstance(Subsystem.class.getClassLoader(),
                    new Class<?>[] { CallableStatement.class }, new DSNACCMO(this));
        }
        Object result = call(h2, method, args);
        if (result instanceof Statement && method.getName().equals("createStatement")) {
            Statement statement = (Statement) result;
            return Proxy.newProxyInstance(Subsystem.class.getClassLoader(), new Class<?>[] { Statement.class },
                (p, m, a) -> statement(statement, m, a));
        }
        return result;
    }

    private Object statement(Statement statement, Method method, Object[] args) throws Throwable {
        trace(method, args);
        String name = method.getName();
        if (name.equals("execute") || name.equals("executeUpdate")) {
            try {
                if (handle(new Sql((String) args[0])))
                    return name.equals("execute") ? (Object) Boolean.FALSE : (Object) Integer.valueOf(0);
            } catch (SQLException e) {
                throw db2(e);
            }
        }
        return call(statement, method, args);
    }

    /**
     * Calls H2, and gives its SQLException with the DB2 SQLCODE.
     */
    static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof SQLException ? db2((SQLException) e.getCause()) : e.getCause();
        }
    }

    /**
     * Only the H2 codes listed below become SQLCODE -601 or -204; any other H2 error keeps H2's
     * own error code and SQLSTATE, whereas the DB2 driver reports the DB2 SQLCODE for every SQL
     * error.
     */
    static SQLException db2(SQLException e) {
        switch (e.getErrorCode()) {
            case 42101: case 42111: case 90078:
                return new SQLException(e.getMessage(), "42710", -601, e);
            case 42102: case 42103: case 42104: case 42112: case 90079:
                return new SQLException(e.getMessage(), "42704", -204, e);
            default:
                return e;
        }
    }

    private static SQLException notFound(String name) {
        return new SQLException(name + " IS AN UNDEFINED NAME", "42704", -204);
    }

    private static SQLException alreadyExists(String name) {
        return new SQLException("THE NAME " + name + " OF THE OBJECT TO BE DEFINED IS IDENTICAL TO THE EXISTING NAME",
            "42710", -601);
    }

    /**
     * the driver trace: each statement text given to the stand-in, one line each
     */
    private void trace(Method method, Object[] args) {
        String name = method.getName();
        if (traceFile == null || traceFile.isEmpty() || args == null || !(args[0] instanceof String)
            || !(name.startsWith("execute") || name.startsWith("prepare")))
            return;
        try (FileWriter out = new FileWriter(traceFile, true)) {
            out.write(args[0] + System.lineSeparator());
        } catch (IOException e) {
            System.err.println("DB2 stand-in: can't write trace file " + traceFile + ": " + e);
        }
    }

    /**
     * Carries out the statements that the stand-in knows; false hands the statement on to H2.
     */
    private boolean handle(Sql q) throws SQLException {
        String verb = q.word();
        if (verb.equals("GRANT"))
            return grant(q);
        String kind = q.word();
        if (kind.equals("UNIQUE") || kind.equals("LOB"))
            kind = kind + " " + q.word();
        switch (verb + " " + kind) {
            case "SET CURRENT":
                if (!q.accept("SQLID"))
                    return false;
                q.accept("=");
                // Unlike DB2, where SET CURRENT SQLID changes only the special register, this also
                // creates a schema of that name in H2 when there is none and makes it H2's default
                // schema.
                setSqlid(q.ident());
                return true;
            case "CREATE STOGROUP": {
                String sg = q.ident();
                if (exists("SELECT 1 FROM SYSIBM.SYSSTOGROUP WHERE NAME = ?", sg))
                    throw alreadyExists(sg);
                update("INSERT INTO SYSIBM.SYSSTOGROUP (NAME, CREATOR) VALUES (?, ?)", sg, sqlid);
                return true;
            }
            case "CREATE DATABASE": {
                String db = q.ident();
                if (databaseExists(db))
                    throw alreadyExists(db);
                // The storage group named after STOGROUP is stored without checking that it
                // exists, whereas DB2 rejects an undefined storage group with SQLCODE -204.
                String sg = q.after("STOGROUP", q.pos);
                update("INSERT INTO SYSIBM.SYSDATABASE VALUES (?, ?, ?)", db, sqlid, sg == null ? "" : sg);
                return true;
            }
            case "CREATE TABLESPACE":
            case "CREATE LOB TABLESPACE": {
                String ts = q.ident();
                String db = q.accept("IN") ? q.ident() : "DSNDB04";
                if (!databaseExists(db))
                    throw notFound(db);
                if (tablespaceExists(db, ts))
                    throw alreadyExists(db + "." + ts);
                // Only LOCKSIZE and LOCKMAX are read from the statement; every other tablespace
                // option is ignored and no storage is allocated, whereas DB2 applies all of them.
                String locksize = q.after("LOCKSIZE", q.pos);
                update("INSERT INTO SYSIBM.TABLESPACES (NAME, DBNAME, CREATOR, TYPE, LOCKRULE, LOCKMAX)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", ts, db, sqlid,
                    kind.startsWith("LOB") ? "O" : " ", locksize == null ? "A" : locksize.substring(0, 1),
                    lockmax(q, 0));
                return true;
            }
            case "CREATE TABLE":
                return createTable(q);
            case "CREATE INDEX":
            case "CREATE UNIQUE INDEX": {
                q.pos = q.find("(", q.pos);
                if (q.pos < 0)
                    return false;
                // The statement is cut after the column list, so options that follow it (such as
                // USING, BUFFERPOOL or CLUSTER) never reach H2, whereas DB2 applies them.
                execute(q.text.substring(0, q.skipParentheses()));
                return true;
            }
            case "ALTER TABLESPACE": {
                String[] ts = q.tablespace();
                String locksize = q.after("LOCKSIZE", q.pos);
                if (update("UPDATE SYSIBM.TABLESPACES SET LOCKRULE = COALESCE(?, LOCKRULE),"
                        + " LOCKMAX = COALESCE(?, LOCKMAX) WHERE DBNAME = ? AND NAME = ?",
                        locksize == null ? null : locksize.substring(0, 1), lockmax(q, null), ts[0], ts[1]) == 0)
                    throw notFound(ts[0] + "." + ts[1]);
                return true;
            }
            case "ALTER TABLE": {
                // Any ALTER TABLE that names VOLATILE only sets the VOLATILE flag in the catalog
                // and carries out nothing else in the statement, whereas DB2 carries out the whole
                // statement.
                if (q.find("VOLATILE", q.pos) < 0)
                    return false;
                String[] table = q.qualified(sqlid);
                if (update("UPDATE SYSIBM.PLACES SET VOLATILE = 'Y' WHERE TBCREATOR = ? AND TBNAME = ?",
                        table[0], table[1]) == 0)
                    throw notFound(table[0] + "." + table[1]);
                return true;
            }
            case "DROP TABLE":
                dropTable(q.qualified(sqlid));
                return true;
            case "DROP TABLESPACE": {
                String[] ts = q.tablespace();
                if (!tablespaceExists(ts[0], ts[1]))
                    throw notFound(ts[0] + "." + ts[1]);
                dropTablespace(ts[0], ts[1]);
                return true;
            }
            case "DROP DATABASE": {
                String db = q.ident();
                if (!databaseExists(db))
                    throw notFound(db);
                for (String[] ts : rows("SELECT DBNAME, NAME FROM SYSIBM.TABLESPACES WHERE DBNAME = ?", db))
                    dropTablespace(ts[0], ts[1]);
                update("DELETE FROM SYSIBM.SYSDATABASE WHERE NAME = ?", db);
                return true;
            }
            case "DROP STOGROUP": {
                String sg = q.ident();
                if (update("DELETE FROM SYSIBM.SYSSTOGROUP WHERE NAME = ?", sg) == 0)
                    throw notFound(sg);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * CREATE TABLE name (...) [IN db.ts | IN ts] [options]: H2 gets the table, the catalog its place.
     */
    private boolean createTable(Sql q) throws SQLException {
        String[] table = q.qualified(sqlid);
        if (!q.peek().equals("("))
            return false;
        int end = q.skipParentheses();
        String db = "DSNDB04";
        String ts = table[1].substring(0, Math.min(8, table[1].length()));
        int in = q.find("IN", q.pos);
        boolean implicit = in < 0;
        if (!implicit) {
            q.pos = in + 1;
            String[] place = q.tablespace();
            db = place[0];
            ts = place[1];
            if (!tablespaceExists(db, ts))
                throw notFound(db + "." + ts);
        }
        // Only the text up to the closing parenthesis of the column list goes to H2; the IN clause
        // is kept only in the catalog, and other table options are dropped, whereas DB2 applies
        // them.
        execute(q.text.substring(0, end));
        if (implicit && !tablespaceExists(db, ts))
            update("INSERT INTO SYSIBM.TABLESPACES (NAME, DBNAME, CREATOR, TYPE, LOCKRULE, LOCKMAX, IMPLICIT)"
                + " VALUES (?, ?, ?, ' ', 'A', 0, TRUE)", ts, db, sqlid);
        update("INSERT INTO SYSIBM.PLACES (TBCREATOR, TBNAME, DBNAME, TSNAME) VALUES (?, ?, ?, ?)",
            table[0], table[1], db, ts);
        return true;
    }

    /**
     * GRANT privileges [ON object] TO grantee[, ...] [WITH GRANT OPTION]: a row a grantee
     */
    private boolean grant(Sql q) throws SQLException {
        int to = q.find("TO", 1);
        int on = q.find("ON", 1);
        if (to < 0)
            return false;
        boolean hasObject = on >= 0 && on < to;
        String object = hasObject ? q.between(on + 1, to) : "";
        if (hasObject) {
            q.pos = on + 1;
            if (q.accept("DATABASE")) {
                String db = q.ident();
                if (!databaseExists(db))
                    throw notFound(db);
            } else if (q.accept("TABLE") || to - q.pos == 1 || (to - q.pos == 3 && q.tokens.get(q.pos + 1).equals("."))) {
                String[] table = q.qualified(sqlid);
                if (!exists("SELECT 1 FROM SYSIBM.SYSTABLES WHERE CREATOR = ? AND NAME = ?", table[0], table[1]))
                    throw notFound(table[0] + "." + table[1]);
            }
        }
        String privileges = q.between(1, hasObject ? on : to);
        q.pos = to + 1;
        do {
            // A GRANT here only records a catalog row for each grantee; the grantor's authority is
            // not checked and no privilege is given or enforced afterwards, whereas DB2 checks
            // authority and enforces the privileges it grants.
            update("INSERT INTO SYSIBM.GRANTS VALUES (?, ?, ?, ?)", sqlid, q.ident(), privileges, object);
        } while (q.accept(","));
        return true;
    }

    private void setSqlid(String id) throws SQLException {
        execute("CREATE SCHEMA IF NOT EXISTS " + quote(id));
        execute("SET SCHEMA " + quote(id));
        sqlid = id;
    }

    private boolean databaseExists(String db) throws SQLException {
        return exists("SELECT 1 FROM SYSIBM.SYSDATABASE WHERE NAME = ?", db);
    }

    boolean tablespaceExists(String db, String ts) throws SQLException {
        return exists("SELECT 1 FROM SYSIBM.TABLESPACES WHERE DBNAME = ? AND NAME = ?", db, ts);
    }

    /**
     * H2 drops the table with its views; its place goes, and an implicit tablespace with it.
     */
    private void dropTable(String[] table) throws SQLException {
        execute("DROP TABLE " + quote(table[0]) + "." + quote(table[1]) + " CASCADE");
        for (String[] place : rows("SELECT DBNAME, TSNAME FROM SYSIBM.PLACES WHERE TBCREATOR = ? AND TBNAME = ?",
                table[0], table[1])) {
            update("DELETE FROM SYSIBM.PLACES WHERE TBCREATOR = ? AND TBNAME = ?", table[0], table[1]);
            update("DELETE FROM SYSIBM.TABLESPACES T WHERE DBNAME = ? AND NAME = ? AND IMPLICIT AND NOT EXISTS"
                + " (SELECT 1 FROM SYSIBM.PLACES P WHERE P.DBNAME = T.DBNAME AND P.TSNAME = T.NAME)", place[0], place[1]);
        }
    }

    private void dropTablespace(String db, String ts) throws SQLException {
        for (String[] table : rows("SELECT TBCREATOR, TBNAME FROM SYSIBM.PLACES WHERE DBNAME = ? AND TSNAME = ?", db, ts))
            dropTable(table);
        update("DELETE FROM SYSIBM.TABLESPACES WHERE DBNAME = ? AND NAME = ?", db, ts);
    }

    /**
     * LOCKMAX n, or SYSTEM as -1; the given default where the statement has none
     */
    private static Integer lockmax(Sql q, Integer none) {
        String lockmax = q.after("LOCKMAX", q.pos);
        return lockmax == null ? none : lockmax.equals("SYSTEM") ? Integer.valueOf(-1) : Integer.valueOf(lockmax);
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    Connection h2() {
        return h2;
    }

    void execute(String sql) throws SQLException {
        try (Statement statement = h2.createStatement()) {
            statement.execute(sql);
        }
    }

    int update(String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = prepare(sql, values)) {
            return statement.executeUpdate();
        }
    }

    boolean exists(String sql, Object... values) throws SQLException {
        return !rows(sql, values).isEmpty();
    }

    List<String[]> rows(String sql, Object... values) throws SQLException {
        List<String[]> rows = new ArrayList<>();
        try (PreparedStatement statement = prepare(sql, values); ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                String[] row = new String[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++)
                    row[i] = rs.getString(i + 1);
                rows.add(row);
            }
        }
        return rows;
    }

    private PreparedStatement prepare(String sql, Object... values) throws SQLException {
        PreparedStatement statement = h2.prepareStatement(sql);
        for (int i = 0; i < values.length; i++)
            statement.setObject(i + 1, values[i]);
        return statement;
    }

    /**
     * A statement text split into words, "quoted names", 'literals' and single characters.
     */
    static class Sql {
        final String text;
        final List<String> tokens = new ArrayList<>();
        final List<Integer> ends = new ArrayList<>();
        int pos;

        Sql(String text) {
            this.text = text;
            int n = text.length();
            for (int i = 0; i < n;) {
                char c = text.charAt(i);
                int j = i + 1;
                if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                }
                if (c == '"' || c == '\'') {
                    while (j < n && (text.charAt(j) != c || (j + 1 < n && text.charAt(j + 1) == c && ++j > 0)))
                        j++;
                    j = Math.min(j + 1, n);
                } else if (isWordChar(c)) {
                    while (j < n && isWordChar(text.charAt(j)))
                        j++;
                }
                tokens.add(text.substring(i, j));
                ends.add(j);
                i = j;
            }
        }

        private static boolean isWordChar(char c) {
            return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '@' || c == '$';
        }

        String peek() {
            return pos < tokens.size() ? tokens.get(pos).toUpperCase() : "";
        }

        String word() {
            String word = peek();
            pos++;
            return word;
        }

        boolean accept(String word) {
            if (!peek().equals(word))
                return false;
            pos++;
            return true;
        }

        /**
         * a name: "quoted" as written, 'literal' as written, unquoted upper-cased
         */
        String ident() {
            String token = pos < tokens.size() ? tokens.get(pos++) : "";
            char first = token.isEmpty() ? ' ' : token.charAt(0);
            if (first == '"' || first == '\'')
                return token.substring(1, token.length() - 1).replace("" + first + first, "" + first);
            return token.toUpperCase();
        }

        /**
         * [qualifier.]name; the qualifier defaults to the given one
         */
        String[] qualified(String qualifier) {
            String name = ident();
            return accept(".") ? new String[] { name, ident() } : new String[] { qualifier, name };
        }

        // db.ts, or ts in DSNDB04
        String[] tablespace() {
            return qualified("DSNDB04");
        }

        /**
         * the position of the word from the given token on, or -1
         */
        int find(String word, int from) {
            for (int i = from; i < tokens.size(); i++)
                if (tokens.get(i).toUpperCase().equals(word))
                    return i;
            return -1;
        }

        /**
         * the name that follows the word, or null; pos stays
         */
        String after(String word, int from) {
            int at = find(word, from);
            if (at < 0)
                return null;
            int keep = pos;
            pos = at + 1;
            String name = ident();
            pos = keep;
            return name;
        }

        /**
         * from the "(" at pos past its matching ")"; gives the text offset after it
         */
        int skipParentheses() {
            int depth = 0;
            do {
                String token = tokens.get(pos++);
                depth += token.equals("(") ? 1 : token.equals(")") ? -1 : 0;
            } while (depth > 0 && pos < tokens.size());
            return ends.get(pos - 1);
        }

        /**
         * the text of tokens from .. to (exclusive)
         */
        String between(int from, int to) {
            return from >= to ? "" : text.substring(ends.get(from) - tokens.get(from).length(), ends.get(to - 1)).trim();
        }
    }
}
