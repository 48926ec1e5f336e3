/*
 * Tests DB2 stored procedures once: builds a DBInterface, from the command-line argument when
 * exactly one is given, calls connect(false), then testStoredProcedures, and commits and
 * disconnects only if that test passes; any failure is logged and ends the process with exit code
 * -1.
 */
package DrareMex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;

public class StoredProcedureTest {
    private static LogWriter mLogBook;

    /**
     * Exceptions are caught and logged, and the process then exits with status -1.
     */
    public static void main (String args[])
        throws SQLException, FileNotFoundException, IOException, Exception  {

        try {
            DBInterface db;
        
            if ( args.length == 1 )
                db = new DBInterface(args[0]);
            else
                db = new DBInterface();
            
            mLogBook = db.getLogBook();
            mLogBook.writeInfo("Test DB2 Stored Procedures.");
            db.connect(false);
            db.getDriverInfo();
            // A false result is turned into an exception so it reaches the same catch block, error
            // log and exit code -1 as a thrown error.
            if (!db.testStoredProcedures())
                throw new Exception();
            db.commit();
            db.disconnect();  
            System.out.println();  
            mLogBook.writeInfo("Test of stored procedure ended successfully: rc = 0");
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println();
            mLogBook.writeError("Test of stored procedure failed with error(s): rc = -1");
            System.exit(-1);
        }
    }
}
