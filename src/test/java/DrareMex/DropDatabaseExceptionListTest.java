package DrareMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * DropDatabase with IMIGExceptionFile: the listed table stays with its tablespace, database and
 * index, as do #LOB with its places and the stogroups; all else that Schema owns goes.
 */
public class DropDatabaseExceptionListTest extends Jobs {

    /**
     * The list names KEEP as the line "KEEP;". The view on KEEP must still be dropped, as the log
     * shows.
     */
    @Test
    public void dropDatabaseKeepsTheListedTables() throws Exception {
        File list = new File(Files.createTempDirectory("list").toFile(), "exceptions.txt");
        try (FileWriter out = new FileWriter(list)) {
            out.write("KEEP;\n");
        }
        String dir = DropDatabaseTest.dropSchema("Schema=DROPS", "IMIGExceptionFile=" + list);
        assertTrue(read(dir, "output.txtcleanupdbojects.log").contains("DROP VIEW \"VKEEP\" ;"));
        assertEquals(Arrays.asList("#LOB", "KEEP"), DropDatabaseTest.remaining("SYSTABLES"));
        assertEquals(Arrays.asList("TSK", "TSL"), DropDatabaseTest.remaining("SYSTABLESPACE"));
        assertEquals(Arrays.asList("DBK"), DropDatabaseTest.remaining("SYSDATABASE"));
        // SGD stays because DBK, which uses it, stays with the kept table.
        assertEquals(Arrays.asList("SGD"), DropDatabaseTest.remaining("SYSSTOGROUP"));
        assertEquals(Arrays.asList("IXKEEP"), DropDatabaseTest.remaining("SYSINDEXES"));
    }
}
