package DrareMex;

import java.io.IOException;
import java.sql.SQLException;

/**
* To be used:<BR>
* Execute DDL statements read from a file into a Java program using a DB2 JCC connection.<BR>
* The statements can be defined at a Java application level in a Vector.<BR>
* Alternatively they may be read from a file.<BR>
*
* See as well:<BR>
* Static methods: main()<BR>
* Member methods: executeSQL()
*
* @see main()<BR>
*/
public class DDLExecution
{
    private static LogWriter mLogBook;

/**************************/
/* THE MAIN METHOD        */
    /**
    * Short purpose:<BR>
    * Create database objects by running DDL statements either taking them<BR>
    * from a file or from a Vector of strings.<BR>
    * Populate the vector in your calling environment.<BR>
    *
    * Method flow:<BR>
    * <OL>
    * <LI>Instantiate a new DBInterface object<BR>
    *       with or without property file (if supplied)
    * <LI>Obtain the LogWriter<BR>
    * <LI>Connect to DB2 for OS/390<BR>
    * <LI>Obtain the driver information<BR>
    * <LI>Set the SQLID<BR>
    * <LI>Run db.executeSQL()<BR>
    * <LI>Write appropriate protocol
    * <LI>Commit database changes<BR>
    * <LI>Disconnect from DB2<BR>
    * </OL>
    *
    * @see DBInterface:executeSQL()
    * @see LogWriter, Properties
    */
    /*************************************************************************************/
    public static void main (String args[]) throws SQLException, IOException
    {

        // With exactly one argument it is passed to DBInterface as the property source; any other
        // count uses the default.
        DBInterface db;
        /**
        * As usual...<BR>
        * If the property file's name has been provided (preferred!):<BR>
        * Instantiate a new DBInterface object in order to make use of datafields<BR>
        * else use the default property file.
        */
        if( args.length == 1 )
            db = new DBInterface(args[0]);
        else
            db = new DBInterface();

        try
        {
            /**
            * Obtain the LogWriter<BR>
            */
            mLogBook = db.getLogBook();
            // Logged before connecting, so the start of the run appears even if the connection
            // fails.
            mLogBook.writeInfo("Execute DDL statements.");

            /**
            * Create a database connection<BR>
            */
            db.connect(false);
            /**
            * Obtain the driver information<BR>
            */
            db.getDriverInfo();
            /**
            * Set the current SQLID<BR>
            */
            db.setCurrentSqlID( db.getSchema() );

            mLogBook.writeInfo( "Take statements from input file " + db.executeWhat() + "..." );
            // A false result is turned into an exception so commit() is skipped and the rc = -1
            // path is taken.
            boolean success = db.executeSQL();

            /**
            * Check for success<BR>
            */
            if (!success)
                throw new Exception();

            System.out.println("DDL statements successfully executed.");

            /**
            *<BR>
            * ... commit and disconnect the DB object<BR>
            */
            db.commit();
            // Not reached after an error, so a failed run neither commits nor disconnects here.
            db.disconnect();

            System.out.println();
            mLogBook.writeInfo("Execution of DDL statements ended successfully: rc = 0");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();

            System.out.println();
            // mLogBook is null if getLogBook() threw, which would make this line throw as well.
            mLogBook.writeError("Execution of DDL statements ended with error(s): rc = -1");
            System.exit(-1);
        }
    }
}
