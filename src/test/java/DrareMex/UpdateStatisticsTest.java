/*
 * Creates two regular tables and one LOB table under APPL01 and runs UpdateStatistics. It then
 * checks the job's summary, the CARDF row counts left in SYSIBM.SYSTABLES, and the utility lines
 * written to OutputFile.
 */
package DrareMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * UpdateStatistics: RUNSTATS through DSNACCMO on the regular and LOB tablespaces of Schema and
 * on the catalog tablespace.
 */
public class UpdateStatisticsTest extends Jobs {

    @Test
    public void runstatsStoresTheRowCountsOfSchemasTables() throws Exception {
        Jobs.output(() -> DDLExecution.main(new String[] { Jobs.settings(
            "CREATE DATABASE DBS;CREATE TABLESPACE TSS IN DBS;CREATE LOB TABLESPACE TSL IN DBS;"
            + "CREATE TABLE T1 (A INT) IN DBS.TSS;CREATE TABLE T2 (A INT) IN DBS.TSS;CREATE TABLE TL (A INT) IN DBS.TSL;"
            + "INSERT INTO T1 VALUES (1);INSERT INTO T1 VALUES (2);INSERT INTO TL VALUES (3);") }));
        String dir = Jobs.settings("");
        String out = Jobs.output(() -> UpdateStatistics.main(new String[] { dir }));

        assertTrue(out.contains("Highest Utility Return Code:\t0"));
        // Three utilities: one for each tablespace of the schema (TSS and TSL) plus the catalog
        // tablespace DSNDB06.SYSDBASE.
        assertTrue(out.contains("Number of Utilities executed:\t 3"));
        assertTrue(out.contains("Update DB Statistics ended successfully: rc = 0"));
        // CARDF is each table's row count: two rows in T1, none in T2, one in TL.
        assertEquals(Arrays.asList("T1\t2.0", "T2\t0.0", "TL\t1.0"),
            Jobs.query("SELECT NAME, CARDF FROM SYSIBM.SYSTABLES WHERE CREATOR = 'APPL01' ORDER BY NAME"));
        String utilityOutput = Jobs.read(dir, "output.txt");
        // Each line starts with the object number and the line's sequence number. The regular
        // tablespace gets TABLE(ALL); the LOB one ends its statement without it.
        assertTrue(utilityOutput.contains("0\t0\tRUNSTATS TABLESPACE (DBS.TSS) SHRLEVEL CHANGE TABLE(ALL)"));
        assertTrue(utilityOutput.contains("1\t0\tRUNSTATS TABLESPACE (DBS.TSL) SHRLEVEL CHANGE\n"));
        assertTrue(utilityOutput.contains("2\t0\tRUNSTATS TABLESPACE (DSNDB06.SYSDBASE)"));
    }
}
