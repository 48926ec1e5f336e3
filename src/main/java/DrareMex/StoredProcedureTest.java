package DrareMex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;

public class StoredProcedureTest {
    private static LogWriter mLogBook;

    /**
     * Exceptions are caught and logged, so the process exit status does not show failure.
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
            // Connects with false, unlike the alter programs which connect with true.
            db.connect(false);
            db.getDriverInfo();
            db.testStoredProcedures();
            db.commit();
            db.disconnect();  
            System.out.println();  
            mLogBook.writeInfo("Test of stored procedure ended successfully: rc = 0");
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println();
            // mLogBook is null if DBInterface construction failed.
            mLogBook.writeError("Test of stored procedure failed with error(s): rc = -1");
        }
    }
}
