package DrareMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * DropDatabase without an exception list: all that Schema owns goes but #LOB and its places. The
 * run with a list is in a test class of its own, so that it runs in a JVM of its own.
 */
public class DropDatabaseTest extends Jobs {

    // two databases, non-LOB and LOB tablespaces, tables with an index, #LOB, a view, a stogroup
    static final String SCHEMA =
        "CREATE STOGROUP SGD VOLUMES ('*') VCAT DSNCAT;CREATE DATABASE DBK STOGROUP SGD;CREATE DATABASE DBG;"
        + "CREATE TABLESPACE TSK IN DBK;CREATE TABLESPACE TSG IN DBK;CREATE LOB TABLESPACE TSL IN DBK;"
        + "CREATE TABLESPACE TSG2 IN DBG;CREATE LOB TABLESPACE TSGL IN DBG;"
        + "CREATE TABLE KEEP (A INT) IN DBK.TSK;CREATE INDEX IXKEEP ON KEEP (A);"
        + "CREATE TABLE GONE1 (A INT) IN DBK.TSG;CREATE TABLE GONE2 (A INT) IN DBG.TSG2;"
        + "CREATE INDEX IXGONE2 ON GONE2 (A);CREATE TABLE GONEL (A INT) IN DBG.TSGL;"
        + "CREATE TABLE \"#LOB\" (A INT) IN DBK.TSL;CREATE VIEW VKEEP AS SELECT * FROM KEEP;";

    /** runs DropDatabase on the schema above, with the given settings, and gives its output */
    static String dropSchema(String... lines) throws Exception {
        // The objects are created afresh in this class's server. Each test class calls dropSchema
        // once, since a second call would meet the objects already there.
        assertTrue(output(() -> DDLExecution.main(new String[] { settings(SCHEMA, "Schema=DROPS") })).contains("rc = 0"));
        // The settings carry no input statements, only the given lines.
        String dir = settings("", lines);
        String out = output(() -> DropDatabase.main(new String[] { dir }));
        assertTrue(out.contains("DropDatabase(): ended successfully: rc = 0"));
        // The log names are OutputFile with a suffix. Regular and LOB tablespaces are written to
        // separate logs.
        assertTrue(read(dir, "output.txttblspacedrop.log_00").contains("DROP TABLESPACE  DBK.TSG ;"));
        assertTrue(read(dir, "output.txttblspacedrop_lob.log_00").contains("DROP TABLESPACE  DBG.TSGL ;"));
        // DBG holds nothing that stays, so it goes. DBK keeps TSL with #LOB.
        assertTrue(read(dir, "output.txtdatabasedrop.log").contains("DROP DATABASE \"DBG\" ;"));
        return dir;
    }

    static List<String> remaining(String catalogTable) throws Exception {
        // catalogTable is pasted into the SQL, so only the fixed catalog table names are passed.
        return query("SELECT NAME FROM SYSIBM." + catalogTable + " WHERE CREATOR = 'DROPS' ORDER BY NAME");
    }

    @Test
    public void dropDatabaseKeepsOnlyTheLobObjects() throws Exception {
        String dir = dropSchema("Schema=DROPS");
        // Without an exception list, the stogroup is dropped as well.
        assertTrue(read(dir, "output.txtstogroupdrop.log").contains("DROP STOGROUP \"SGD\" ;"));
        assertEquals(Arrays.asList("#LOB"), remaining("SYSTABLES"));
        assertEquals(Arrays.asList("TSL"), remaining("SYSTABLESPACE"));
        // DBK remains only as the home of TSL and #LOB.
        assertEquals(Arrays.asList("DBK"), remaining("SYSDATABASE"));
        assertEquals(Arrays.asList(), remaining("SYSSTOGROUP"));
        assertEquals(Arrays.asList(), remaining("SYSINDEXES"));
    }
}
