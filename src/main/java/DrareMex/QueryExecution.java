package DrareMex;

import java.io.IOException;
import java.sql.SQLException;

/**
* To be used:<BR>
* The purpose of this class is to test setting up a DB2 JCC connection.<BR>
* If Schema has been defined (via property file), the setting of the SQL ID is also tested.<BR>
*
* See as well:<BR>
* Static methods: main()<BR>
* Member variables: mSQL, mResultVector (DBInterface)<BR>
* Member methods: executeQUERY() (DBInterface)
*
* @see main()<BR>
* @see DBInterface
*/
public class QueryExecution
{
/**************************/
/* THE MAIN METHOD        */
    /**
    * Short purpose:<BR>
    * test setting up a DB2 JCC connection<BR>
    *<BR>
    * Method flow:<BR>
    * <OL>
    * <LI>Instantiate a new DBInterface object<BR>
    *       with or without property file (if supplied)
    * <LI>Connect to DB2 for OS/390<BR>
    * <LI>Obtain the driver information<BR>
    * <LI>Set the SQLID<BR>
    * <LI>Execute QUERY<BR>
    * <LI>Write appropriate protocol
    * <LI>Commit changes<BR>
    * <LI>Disconnect from DB2<BR>
    * </OL>
    *
    * @see DBInterface:executeQUERY()
    * @see DBInterface:mResultVector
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

        /**
        * Create a database connection<BR>
        */
        db.connect(false);
        db.getDriverInfo();

        /**
        * Set the current SQLID<BR>
        */
        db.setCurrentSqlID( db.getSchema() );

        /**
        * Execute QUERY<BR>
        */
        boolean success = db.executeQUERY();

        // A failed query only prints a message; commit and disconnect still run.
        if(success)
            System.out.println("Query successfully executed.");
        else
            System.out.println("Failed to execute Query.");

        /**
        *<BR>
        * ... commit and disconnect<BR>
        */
        db.commit();
        db.disconnect();
    }
}
