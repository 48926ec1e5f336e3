package DrareMex;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The program tries to connect to DB2 by using the provided 
 * parameters out of the SettingsLabel or the command-line 
 * parameter.
 * 
 */

public class TestConnect {
   
    private static LogWriter mLogBook;

    
    
    /**
     * This main-method calls all the necessary objects and method to establish
     * the database connection to the DB2 database. It catches all SQL-specialities 
     * and reacts suitable.
     * 
     * @param       String args[], optional: 
     *   [DBInstance] to state the instance parameters explicity on command line
     * 
     * @exception   SQLException which results from the different calls of other methods/Objects. 
     * @exception   IOException which results from the different calls of other methods/Objects.
     */    
    public static void main (String args[]) 
        throws SQLException, IOException {
        
        
        DBInterface db;
        
        // DBInterface is created outside the try, so a failure here propagates out of main rather
        // than being logged.
        if ( args.length == 1 )
            db = new DBInterface(args[0]);
        else 
            db = new DBInterface();

        try {       
            mLogBook = db.getLogBook();   
            
            db.connect(false);
            db.getDriverInfo();
            // The query result is not inspected; success means only that connect and query ran
            // without exception.
            StringBuffer stmt = new StringBuffer( 
                "SELECT COUNT(*)"
                                       + " FROM SYSIBM.SYSTABLES;"
            );
            db.executeQUERY(stmt);
            db.commit();
            db.disconnect();        
        } catch (SQLException e) {
            
            SQLException ex = e;
            
            while (ex != null) {            
                int    sqlerror    = ex.getErrorCode();
                String msg         = ex.getMessage   ();
                String sqlstate    = ex.getSQLState();

                // Both branches print the same text; -99999 gets no special handling beyond its
                // own branch.
                switch (sqlerror) {
                    case -99999:
                        System.out.println (
                            "\n*** SQLException caught in method TestConnect() ***"
                        );
                        System.out.println (
                            new StringBuffer(
                                "SQLState: "
                            ).append( sqlstate
                            ).toString()
                        );
                        System.out.println (
                            new StringBuffer(
                                "Message:  "
                            ).append( msg
                            ).toString()
                        );
                        System.out.println (
                            new StringBuffer(
                                "Error Code:   "
                            ).append( sqlerror
                            ).toString()
                        );
                        break;
                    default:
                        System.out.println (
                            "\n*** SQLException caught in method TestConnect() ***"
                        );
                        System.out.println (
                            new StringBuffer(
                                "SQLState: "
                            ).append( sqlstate
                            ).toString()
                        );
                        System.out.println (
                            new StringBuffer(
                                "Message:  "
                            ).append( msg
                            ).toString()
                        );
                        System.out.println (
                            new StringBuffer(
                                "Error Code:   "
                            ).append( sqlerror
                            ).toString()
                        );
                        break;
                }
                
                // Follows chained exceptions until none remain, printing a blank line after each.
                ex = ex.getNextException(); 
                System.out.println ("");
            }
            
            mLogBook.writeError(
                "TestConnect(): SQL Error occurred."  
            );
            mLogBook.writeError(
                "TestConnect(): no connect possible."  
            );
            // Returns normally, so the exit status does not show the failed connection.
            return; 
        } catch (Exception ex) {
            mLogBook.writeError(
                "TestConnect(): Error in TestConnect."
            );
            mLogBook.writeError(
                "TestConnect(): no connect possible."
            );
            ex.printStackTrace();
        }
    } // end of main
    
}  // end of class
