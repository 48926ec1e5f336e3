/*
 * Checks four catalog jobs against objects that each test first creates through DDLExecution. Each
 * test then reads back what the job printed, what it wrote to OutputFile, or what it changed in
 * the SYSIBM catalog. Jobs starts one database server for each test class that extends it, so the
 * schemas created here (FOUR, THREE, CLEAN, LOCKS, VOL) share one database and are kept apart by
 * their names. Runs that should fail go through Jobs.process, so the job's exit status can be
 * checked in the text after "exit".
 */
package DrareMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The catalog jobs: GetSchemasForSubsystem, CheckIfSubsystemClean, SetLocksize and
 * SetVolatileAttribute, on objects that DDLExecution creates first.
 */
public class CatalogJobsTest extends Jobs {

    /**
     * Runs DDLExecution in this JVM with the given statements as InputFile. The Schema line
     * overrides the default APPL01, because later lines of db2radm.properties win. The assertion
     * makes a failed setup stop the test here rather than at a later, less telling check.
     */
    static void ddl(String schema, String statements) throws Exception {
        String out = Jobs.output(() -> DDLExecution.main(new String[] { Jobs.settings(statements, "Schema=" + schema) }));
        assertTrue(out.contains("rc = 0"));
    }

    @Test
    public void getSchemasWritesTheSchemasWithMoreThanThreeTables() throws Exception {
        // FOUR has four tables and THREE has three, one on each side of the job's cut: both appear
        // in the printed counts, but only FOUR reaches output.txt.
        ddl("FOUR", "CREATE TABLE A1 (A INT);CREATE TABLE A2 (A INT);CREATE TABLE A3 (A INT);CREATE TABLE A4 (A INT);");
        ddl("THREE", "CREATE TABLE B1 (A INT);CREATE TABLE B2 (A INT);CREATE TABLE B3 (A INT);");
        // No statements are needed here; the settings supply the connection and OutputFile.
        String dir = Jobs.settings("");
        String out = Jobs.output(() -> GetSchemasForSubsystem.main(new String[] { dir }));
        assertTrue(out.contains("Schema: FOUR Count: 4"));
        assertTrue(out.contains("Schema: THREE Count: 3"));
        // SYSIBM and DSNACC own catalog tables in this database, and the job must leave them out
        // of its report.
        assertFalse(out.contains("Schema: SYSIBM") || out.contains("Schema: DSNACC"));
        assertTrue(out.contains("Query successfully executed."));
        String written = Jobs.read(dir, "output.txt");
        // Matching "FOUR\n" checks FOUR as a whole line of the file, not as part of a longer name.
        assertTrue(written.contains("FOUR\n"));
        assertFalse(written.contains("THREE") || written.contains("SYSIBM"));
    }

    @Test
    public void checkIfSubsystemCleanIgnoresOnlyTheLobObjects() throws Exception {
        // The only tables in CLEAN are #LOB and #LOBU, each in a tablespace of its own; with just
        // these, the subsystem counts as clean.
        ddl("CLEAN", "CREATE DATABASE DBC;CREATE TABLESPACE TSL1 IN DBC;CREATE TABLESPACE TSL2 IN DBC;"
            + "CREATE TABLE \"#LOB\" (A INT) IN DBC.TSL1;CREATE TABLE \"#LOBU\" (A INT) IN DBC.TSL2;");
        String dir = Jobs.settings("", "Schema=CLEAN");
        String out = Jobs.output(() -> CheckIfSubsystemClean.main(new String[] { dir }));
        assertTrue(out.contains("No objects for specified Schema in DB2 subsystem."));

        // One ordinary table added to the same schema and database flips the result. So the
        // earlier pass came from skipping the #LOB objects, not from a query that found nothing.
        ddl("CLEAN", "CREATE TABLESPACE TSU IN DBC;CREATE TABLE USERDATA (A INT) IN DBC.TSU;");
        out = Jobs.output(() -> CheckIfSubsystemClean.main(new String[] { dir }));
        assertTrue(out.contains("The DB2 subsystem is not empty."));
    }

    @Test
    public void setLocksizeAltersEveryTablespaceOfSchema() throws Exception {
        // TSR starts as a regular tablespace with LOCKSIZE PAGE and LOCKMAX 0, and TSB as a LOB
        // tablespace; the rows checked below show how each one changes.
        ddl("LOCKS", "CREATE DATABASE DBL;CREATE TABLESPACE TSR IN DBL LOCKSIZE PAGE LOCKMAX 0;"
            + "CREATE LOB TABLESPACE TSB IN DBL LOCKSIZE LOB;");
        // The empty Lockmax line overrides the default Lockmax=1000 from Jobs.settings; this is
        // how the missing-property case is produced.
        String missing = Jobs.settings("", "Schema=LOCKS", "Lockmax=");
        // This runs in a JVM of its own because the job ends the process on this error; rc -1
        // shows as exit status 255, the low eight bits of -1.
        String out = Jobs.process("SetLocksize", missing);
        assertTrue(out.contains("The property Lockmax is missing!"));
        assertTrue(out.contains("rc = -1"));
        assertTrue(out.endsWith("exit 255"));
        // The catalog still shows P/0 and L/0, so the failed run altered no tablespace.
        assertEquals(Arrays.asList("TSB\tL\t0", "TSR\tP\t0"), Jobs.query(
            "SELECT NAME, LOCKRULE, LOCKMAX FROM SYSIBM.SYSTABLESPACE WHERE CREATOR = 'LOCKS' ORDER BY NAME"));

        out = Jobs.output(() -> SetLocksize.main(new String[] { Jobs.settings("", "Schema=LOCKS", "Lockmax=500") }));
        assertTrue(out.contains("Set LOCKSIZE and LOCKMAX for TABLESPACES ended successfully: rc = 0"));
        // After the run, TSR has row locking (R), TSB keeps its LOB rule (L), and both take
        // LOCKMAX 500 from the settings.
        assertEquals(Arrays.asList("TSB\tL\t500", "TSR\tR\t500"), Jobs.query(
            "SELECT NAME, LOCKRULE, LOCKMAX FROM SYSIBM.SYSTABLESPACE WHERE CREATOR = 'LOCKS' ORDER BY NAME"));
    }

    @Test
    public void setVolatileAttributeAltersClusterUpdateAndRfcTables() throws Exception {
        // DDNTT lists CLU1 with type C and POOL1 with type P. TABCL1 has RELID as its first column
        // and TABCL2 does not. VBHDR, VBMOD, VBDATA and ARFCSDATA are plain tables.
        ddl("VOL", "CREATE TABLE DDNTT (TABNAME VARCHAR(30), TABFORM CHAR(1), TABTYPE CHAR(1));"
            + "INSERT INTO DDNTT VALUES ('CLU1', 'T', 'C');INSERT INTO DDNTT VALUES ('POOL1', 'T', 'P');"
            + "CREATE TABLE CLU1 (A INT);CREATE TABLE POOL1 (A INT);"
            + "CREATE TABLE TABCL1 (RELID CHAR(2), CLUSTD VARCHAR(100));CREATE TABLE TABCL2 (CLUSTD VARCHAR(100), B INT);"
            + "CREATE TABLE VBHDR (A INT);CREATE TABLE VBMOD (A INT);CREATE TABLE VBDATA (A INT);"
            + "CREATE TABLE ARFCSDATA (A INT);");
        String out = Jobs.output(() -> SetVolatileAttribute.main(new String[] { Jobs.settings("", "Schema=VOL") }));
        assertTrue(out.contains("Alter table ended successfully: rc = 0"));
        // The volatile set holds CLU1 but not POOL1, TABCL1 but not TABCL2, plus the four plain
        // tables; this pins down the job's choice in each group.
        assertEquals(Arrays.asList("ARFCSDATA", "CLU1", "TABCL1", "VBDATA", "VBHDR", "VBMOD"), Jobs.query(
            "SELECT NAME FROM SYSIBM.SYSTABLES WHERE CREATOR = 'VOL' AND VOLATILE = 'Y' ORDER BY NAME"));

        // No server listens on port 1, so the connection fails; in its own JVM the job's rc -1
        // becomes exit status 255.
        out = Jobs.process("SetVolatileAttribute", Jobs.settings("", "Schema=VOL", "Port=1"));
        assertTrue(out.contains("Alter table ended with error(s): rc = -1"));
        assertTrue(out.endsWith("exit 255"));
    }
}
