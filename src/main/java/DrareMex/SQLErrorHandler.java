package DrareMex;

import java.sql.SQLException;

/**
 * Create instance of this method after calling JDBC-DB2-methods and giving
 * the SQLException as parameter.
 * 
 */

public class SQLErrorHandler { 
    
    SQLException ex ; 
    LogWriter mLogBook;

    /**
     * Default-Constructor
     *
     * @param SQLException
     *            JDBC exception provide during handling database errors
     */

    public SQLErrorHandler(SQLException ex) { 
        
        // The report is printed during construction, so creating the object is the whole action.
        this.ex = ex;
        this.mLogBook = null;
        printError();       
    }

    /**
     * Constructor with LogWriter
     *
     * @param LogWriter
     *            LogWriter object
     * @param SQLException
     *            JDBC exception provide during handling database errors
     */

    public SQLErrorHandler(LogWriter pLogBook, SQLException ex) { 
        
        this.ex = ex;
        this.mLogBook = pLogBook;
        printError();       
    }

    /**
     * prints the SQL error messages
     */
    private void printError() {
    	
        // Walks the whole chain of chained exceptions; the field ex is consumed, so after
        // construction it is null and the original exception is no longer reachable from this
        // object.
        while (ex != null) {            
            int    sqlerror    = ex.getErrorCode();
            String msg         = ex.getMessage   ();
            String sqlstate    = ex.getSQLState();
            // Without a LogWriter the report goes to standard output; the stack trace below goes
            // to standard error either way.
            if (mLogBook == null) {
                 System.out.println (
                     new StringBuffer("\n*** SQLException caught ***\n" ).append(
                     "SQLState: "    ).append(sqlstate).append(
                                "\n" ).append(
                     "Message:  "    ).append(msg).append(
                                "\n" ).append(
                     "Error Code:   ").append(sqlerror).append(
                                "\n" ).toString()
                 );   
            } else { 
                 mLogBook.writeError (
                     new StringBuffer("\n*** SQLException caught ***\n" ).append(
                     "SQLState: "    ).append(sqlstate).append(
                                "\n" ).append(
                     "Message:  "    ).append(msg).append(
                                "\n" ).append( 
                     "Error Code:   ").append(sqlerror).append(
                                "\n" ).toString() 
                 );                
            }    

            ex.printStackTrace(); 
            // The loop ends when the driver reports no further chained exception.
            ex = ex.getNextException(); 
        } 
    } 

} // end class SQLErrorHandler
