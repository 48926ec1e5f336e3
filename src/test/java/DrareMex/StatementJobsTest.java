/*
 * Drives the connection and statement jobs through their main methods against this class's
 * database, then reads the catalog through Jobs.query to see what each run left behind. Jobs whose
 * failure ends the process start through Jobs.process, where rc -1 shows as "exit 255". Tests that
 * would clash on object names use their own Schema. The last test calls DBInterface directly to
 * pin down how statements are split and where a failing batch stops.
 */
package DrareMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The connection and statement jobs (TestConnect, StoredProcedureTest, DDLExecution,
 * QueryExecution, GrantingAuthorizations) and the statement-file rules they rest on.
 */
public class StatementJobsTest extends Jobs {

    /**
     * Statements span several lines and one ends with " ;", so the run also shows that statements
     * are cut at semicolons, not at line ends. The checks below follow from this text: stogroup
     * SGA, database DBA on SGA, regular TSA and LOB TSLOBA, two tables, one index, one view and
     * two ORDERS rows.
     */
    static final String DDL =
        "CREATE STOGROUP SGA VOLUMES ('*') VCAT DSNCAT;\n"
        + "CREATE DATABASE DBA STOGROUP SGA;\n"
        + "CREATE TABLESPACE TSA IN DBA LOCKSIZE PAGE;\n"
        + "CREATE LOB TABLESPACE TSLOBA IN DBA;\n"
        + "CREATE TABLE ORDERS (\n  ID INTEGER NOT NULL,\n  ITEM VARCHAR(40)\n)\nIN DBA.TSA;\n"
        + "CREATE TABLE \"#LOB\" (ID INTEGER, DATA CLOB) IN DBA.TSLOBA ;\n"
        + "CREATE UNIQUE INDEX IXORDERS ON ORDERS (ID ASC) USING STOGROUP SGA;\n"
        + "CREATE VIEW VORDERS AS SELECT * FROM ORDERS;\n"
        + "INSERT INTO ORDERS VALUES (1, 'screws');\n"
        + "INSERT INTO ORDERS VALUES (2, 'nails');\n";

    @Test
    public void testConnectConnectsAndReportsAWrongPort() throws Exception {
        // Jobs.settings("") points at this class's server, so the first run connects; Port=1 then
        // overrides the port, and nothing listens there.
        String out = Jobs.output(() -> TestConnect.main(new String[] { Jobs.settings("") }));
        assertTrue(out.contains("Info: Connection to database DB2R running on server localhost using port"));
        assertTrue(out.contains("JDBC Driver Details:"));
        assertTrue(out.contains("Database connection closed."));

        String wrongPort = Jobs.settings("", "Port=1");
        out = Jobs.output(() -> TestConnect.main(new String[] { wrongPort }));
        assertTrue(out.contains("*** SQLException caught in method TestConnect() ***"));
        assertTrue(out.contains("TestConnect(): no connect possible."));
    }

    @Test
    public void storedProcedureTestEndsWithRcZero() throws Exception {
        String out = Jobs.output(() -> StoredProcedureTest.main(new String[] { Jobs.settings("") }));
        assertTrue(out.contains("Check of stored procedures ended successfully"));
        assertTrue(out.contains("Test of stored procedure ended successfully: rc = 0"));
    }

    @Test
    public void ddlExecutionCreatesTheObjectsOfSchema() throws Exception {
        String out = Jobs.output(() -> DDLExecution.main(new String[] { Jobs.settings(DDL) }));
        assertTrue(out.contains("Execution of DDL statements ended successfully: rc = 0"));

        assertEquals(Arrays.asList("SGA\tAPPL01"), Jobs.query("SELECT NAME, CREATOR FROM SYSIBM.SYSSTOGROUP"));
        assertEquals(Arrays.asList("DBA\tSGA"),
            Jobs.query("SELECT NAME, STGROUP FROM SYSIBM.SYSDATABASE WHERE CREATOR = 'APPL01'"));
        // TYPE is blank for the regular TSA and O for the LOB TSLOBA, and each holds one table
        // (NTABLES 1).
        assertEquals(Arrays.asList("TSA\t \t1", "TSLOBA\tO\t1"), Jobs.query(
            "SELECT NAME, TYPE, NTABLES FROM SYSIBM.SYSTABLESPACE WHERE CREATOR = 'APPL01' AND DBNAME = 'DBA' ORDER BY NAME"));
        // A view has no tablespace of its own; its row names DSNDB06.SYSTSTAB.
        assertEquals(Arrays.asList("#LOB\tT\tDBA.TSLOBA", "ORDERS\tT\tDBA.TSA", "VORDERS\tV\tDSNDB06.SYSTSTAB"), Jobs.query(
            "SELECT NAME, TYPE, DBNAME || '.' || TSNAME FROM SYSIBM.SYSTABLES WHERE CREATOR = 'APPL01' ORDER BY NAME"));
        assertEquals(Arrays.asList("IXORDERS\tORDERS"),
            Jobs.query("SELECT NAME, TBNAME FROM SYSIBM.SYSINDEXES WHERE CREATOR = 'APPL01'"));
        // The two INSERTs at the end of DDL were committed, because the separate connection of
        // Jobs.query sees both rows.
        assertEquals(Arrays.asList("2"), Jobs.query("SELECT COUNT(*) FROM APPL01.ORDERS"));
    }

    @Test
    public void ddlExecutionOnAMissingDatabaseEndsWithRcMinusOne() throws Exception {
        // The stogroup is created first; then the tablespace fails with -204 because NODB does not
        // exist. The query below finds no SGNONE, so the first statement's work is not kept.
        String out = Jobs.process("DDLExecution", Jobs.settings(
            "CREATE STOGROUP SGNONE VOLUMES ('*') VCAT DSNCAT;\nCREATE TABLESPACE TSNONE IN NODB;\n"));
        assertTrue(out.contains("Error Code:   -204"));
        assertTrue(out.contains("Execution of DDL statements ended with error(s): rc = -1"));
        assertTrue(out.endsWith("exit 255"));
        assertEquals(Arrays.asList(), Jobs.query("SELECT NAME FROM SYSIBM.SYSSTOGROUP WHERE NAME = 'SGNONE'"));
    }

    static final String DDL_ON_EXISTING_DATABASE =
        "CREATE DATABASE DBX;\nCREATE TABLESPACE TSX IN DBX;\nCREATE TABLE TX (A INT) IN DBX.TSX;\n";

    @Test
    public void ddlExecutionWithIgnore601GoesOnAfterAnExistingObject() throws Exception {
        // A first run creates DBX, so the CREATE DATABASE DBX at the start of the next input meets
        // an existing object. Ignore601=yes here keeps this setup run from failing if the other
        // -601 test has already created DBX, whichever runs first.
        Jobs.output(() -> DDLExecution.main(new String[] { Jobs.settings("CREATE DATABASE DBX;", "Schema=IGNORED", "Ignore601=yes") }));
        String out = Jobs.output(() -> DDLExecution.main(new String[] { Jobs.settings(DDL_ON_EXISTING_DATABASE,
            "Schema=IGNORED", "Ignore601=yes") }));
        // With Ignore601=yes the run reports the -601, carries on with TSX and TX, and ends with
        // rc 0.
        assertTrue(out.contains("Option to ignore SQL code -601 is active, continue."));
        assertTrue(out.contains("Execution of DDL statements ended successfully: rc = 0"));
        assertEquals(Arrays.asList("TX\tDBX.TSX"),
            Jobs.query("SELECT NAME, DBNAME || '.' || TSNAME FROM SYSIBM.SYSTABLES WHERE CREATOR = 'IGNORED'"));
    }

    @Test
    public void ddlExecutionWithoutIgnore601StopsAtAnExistingObject() throws Exception {
        Jobs.output(() -> DDLExecution.main(new String[] { Jobs.settings("CREATE DATABASE DBX;", "Schema=STOPPED", "Ignore601=yes") }));
        // The same input without Ignore601 stops at -601, so TX is never created. It runs in its
        // own JVM because the failure ends the process.
        String out = Jobs.process("DDLExecution", Jobs.settings(DDL_ON_EXISTING_DATABASE, "Schema=STOPPED"));
        assertTrue(out.contains("Error Code:   -601"));
        assertTrue(out.contains("Execution of DDL statements ended with error(s): rc = -1"));
        assertEquals(Arrays.asList(), Jobs.query("SELECT NAME FROM SYSIBM.SYSTABLES WHERE CREATOR = 'STOPPED'"));
    }

    @Test
    public void queryExecutionWritesTheRowsTabSeparated() throws Exception {
        Jobs.output(() -> DDLExecution.main(new String[] { Jobs.settings(
            "CREATE DATABASE DBQ;\nCREATE TABLESPACE TSQ IN DBQ;\nCREATE TABLE QA (A INT, B CHAR(1)) IN DBQ.TSQ;\n"
            + "INSERT INTO QA VALUES (1, NULL);\n", "Schema=QUERIED") }));
        // One SELECT; its rows go to OutputFile, one line each, columns tab-separated.
        String dir = Jobs.settings("SELECT NAME, TSNAME FROM SYSIBM.SYSTABLES WHERE CREATOR = 'QUERIED';");
        String out = Jobs.output(() -> QueryExecution.main(new String[] { dir }));
        assertTrue(out.contains("Query successfully executed."));
        assertEquals("QA\tTSQ\n", Jobs.read(dir, "output.txt"));

        // the first of two statements runs; a NULL value is an empty field
        String two = Jobs.settings("SELECT A, B FROM QUERIED.QA;\nSELECT 2 FROM SYSIBM.SYSDUMMY1;\n");
        out = Jobs.output(() -> QueryExecution.main(new String[] { two }));
        assertTrue(out.contains("Query successfully executed."));
        // Only "1\t\n": the second SELECT's row is absent, and the NULL in B leaves an empty field
        // after the tab.
        assertEquals("1\t\n", Jobs.read(two, "output.txt"));

        String missing = Jobs.settings("", "InputFile=/no/such/file.sql");
        // The missing InputFile is reported as a failure without ending the process, since this
        // runs inside the test's JVM.
        out = Jobs.output(() -> QueryExecution.main(new String[] { missing }));
        assertTrue(out.contains("Failed to execute Query."));
    }

    @Test
    public void grantingAuthorizationsRecordsGrantsAndReportsAMissingDatabase() throws Exception {
        Jobs.output(() -> DDLExecution.main(new String[] { Jobs.settings(
            "CREATE DATABASE DBG;\nCREATE TABLESPACE TSG IN DBG;\nCREATE TABLE TG (A INT) IN DBG.TSG;\n") }));
        // The second GRANT names two grantees, and the catalog gets one row per grantee. Each row
        // starts with DB2ADM, the Administrator value from Jobs.settings.
        String out = Jobs.output(() -> GrantingAuthorizations.main(new String[] { Jobs.settings(
            "GRANT DBADM ON DATABASE DBG TO APPL01;\nGRANT SELECT, UPDATE ON TABLE APPL01.TG TO U1, U2;\n") }));
        assertTrue(out.contains("GRANT statements successfully executed."));
        assertEquals(Arrays.asList("DB2ADM\tAPPL01\tDBADM\tDATABASE DBG", "DB2ADM\tU1\tSELECT, UPDATE\tTABLE APPL01.TG",
            "DB2ADM\tU2\tSELECT, UPDATE\tTABLE APPL01.TG"), Jobs.query("SELECT * FROM SYSIBM.GRANTS ORDER BY GRANTEE"));

        // a failed GRANT: the run ends with an error and the GRANTs before it are not committed
        out = Jobs.process("GrantingAuthorizations", Jobs.settings(
            "GRANT SELECT ON TABLE APPL01.TG TO U3;\nGRANT DBADM ON DATABASE NODB TO APPL01;\n"));
        assertTrue(out.contains("Failed to execute GRANT statements."));
        assertTrue(out.contains("failed with error(s): rc = -1"));
        assertTrue(out.endsWith("exit 255"));
        // No row for U3: the GRANT to U3 ran before the failing one but was not kept.
        assertEquals(Arrays.asList(), Jobs.query("SELECT * FROM SYSIBM.GRANTS WHERE GRANTEE = 'U3'"));
    }

    @Test
    public void statementFileIsSplitAtEachSemicolonAndStopsAtTheFirstFailure() throws Exception {
        // Two statements share the first line and a third follows a newline. The text after the
        // last semicolon is never run, because executeSQL still returns true and COUNT(*) is 2
        // below.
        DBInterface db = new DBInterface(Jobs.settings(
            "CREATE TABLE SPLIT (A INT);INSERT INTO SPLIT VALUES (1);\nINSERT INTO SPLIT VALUES (2); text after the last"));
        assertFalse(db.executeSQL(new StringBuffer("CREATE TABLE SPLIT (A INT)"))); // no connection yet
        db.connect(false);
        db.setCurrentSqlID(db.getSchema());
        // The count query leaves one String[] per row in getResultVector; element 0 of the first
        // row holds the count.
        assertTrue(db.executeSQL(new StringBuffer[0])); // an empty array reads InputFile
        assertTrue(db.executeQUERY(new StringBuffer("SELECT COUNT(*) FROM SPLIT")));
        assertEquals("2", ((String[]) db.getResultVector().get(0))[0]);

        // The batch fails at its second statement. MAX(A) of 3 below shows the first INSERT was
        // kept and the third never ran.
        StringBuffer[] statements = {
            new StringBuffer("INSERT INTO SPLIT VALUES (3)"), new StringBuffer("INSERT INTO NOSUCHTABLE VALUES (4)"),
            new StringBuffer("INSERT INTO SPLIT VALUES (5)"), null };
        assertFalse(db.executeSQL(statements));
        db.executeQUERY(new StringBuffer("SELECT MAX(A) FROM SPLIT"));
        assertEquals("3", ((String[]) db.getResultVector().get(0))[0]);
        db.disconnect();
    }
}
