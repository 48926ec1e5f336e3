package DrareMex;

import java.io.IOException;
import java.sql.SQLException;

/**
* To be used:<BR>
* Query the schemas of the DB2 subsystem.<BR>
*
* See as well:<BR>
* Static methods: main()<BR>
* Member methods: getSchemasFromSubsystem() (DBInterface)<BR>
*
* @see main()<BR>
*/
public class GetSchemasForSubsystem
{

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
        * Create a database connection
        */
        db.connect(false);
        db.getDriverInfo();

        // No SQLID is set before this query, unlike the other tools.
        boolean success = db.getSchemasFromSubsystem();

        if(success)
            System.out.println("Query successfully executed.");
        else
            System.out.println("Failed to execute Query.");

        /**
        *<BR>
        * ... commit and disconnect the DB object<BR>
        */
        db.commit();
        // No try block: an exception anywhere above ends main() without commit or disconnect.
        db.disconnect();
    }
}
