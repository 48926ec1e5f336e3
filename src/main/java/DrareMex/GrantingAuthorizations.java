package DrareMex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;

/**
* To be used:<BR>
* Either take the grant statements from a Vector or from an input file<BR>
* Populate the vector before with a suitable sql_GRANT calling method<BR>
* or prepare an appropriate statement file<BR>
*<BR>
* Method flow:<BR>
* <OL>
* <LI>Instantiate a new DBInterface object<BR>
*       with or without property file (if supplied)
* <LI>Obtain the LogWriter<BR>
* <LI>Connect to DB2 for OS/390 as administrator<BR>
* <LI>Obtain the driver information<BR>
* <LI>Run db.executeSQL()<BR>
* <LI>Write appropriate protocol
* <LI>Commit database changes<BR>
* <LI>Disconnect from DB2<BR>
* </OL>
*
* See as well:<BR>
* Static methods: main()<BR>
* Member classes: -<BR>
* Member methods: executeSQL()
*
* @see main()
*/
public class GrantingAuthorizations
{
    /**
     * Shared static logger, assigned in main() from the DBInterface instance.
     */
    private static LogWriter mLogBook;

/**************************/
/* THE MAIN METHOD        */
    /**
    * Short purpose:<BR>
    * Grant privileges to the 'schemas' creating objects.<BR>
    * Two ways: 1. to Vector, 2. directly from file<BR>
    * Option one uses an sql_GRANT method and provides the DDL statements already<BR>
    * within the Java process, which you can use directly.<BR>
    * Additionally you can prepare a file with DDL, which will be read and used.<BR>
    *
    * @see DBInterface:executeSQL()
    */
    /*************************************************************************************/
    public static void main (String args[]) throws SQLException, FileNotFoundException, IOException, Exception
    {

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
            boolean asAdmin = true;
            // asAdmin makes connect() use the administrator login rather than the normal connect
            // user.
            mLogBook = db.getLogBook();
            mLogBook.writeInfo("Granting DB2 privileges for " + db.getSchema() + ".");

            /**
            * Create a database connection<BR>
            * Obtain the driver information<BR>
            */
            db.connect(asAdmin);
            db.getDriverInfo();

            boolean success = db.executeSQL();

            // A false result prints a message and takes the rc = -1 path, so nothing is committed.
            if (success)
                System.out.println("GRANT statements successfully executed.");
            else
            {
                System.out.println("Failed to execute GRANT statements.");
                throw new Exception();
            }

            /**
            *<BR>
            * ... commit and disconnect the DB object<BR>
            */
            db.commit();
            db.disconnect();

            System.out.println();
            mLogBook.writeInfo("DB2 privileges successfully granted to " + db.getSchema() + ": rc = 0");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();

            System.out.println();
            // Runs with mLogBook null if getLogBook() threw, which would raise a second exception
            // here.
            mLogBook.writeError("Granting DB2 privileges for " + db.getSchema() + " failed with error(s): rc = -1");
            System.exit(-1);
        }
    }
}
