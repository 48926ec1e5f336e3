package DrareMex;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

/**
* To be used:<BR>
* The purpose of this class is to test whether the given DB2 subsystem<BR>
* is empty or not, i.e. whether there exist databases for the given<BR>
* schema or not.<BR>
* If the subsystem is not empty, for each object type (tables,<BR>
* tablespaces, indexes, databases) exceptions can be defined, i.e.<BR>
* special objects given in these containers. This is done for those object<BR>
* types, which have to exist for the schema without any other (e.g. user data)<BR>
* objects being defined.<BR>
* Returns 'true' if the subsystem is empty, 'false' otherwise.<BR>
*
* See as well:<BR>
* Static methods: main()<BR>
* Member variables: db.mExceptionTable, db.mExceptionDatabase,<BR>
*                   db.mExceptionIndex, db.mExceptionTablespace<BR>
* Member methods: -<BR>
*
* @see main()<BR>
* @see DBInterface:mException* for special exceptions
*
* Static methods:<BR>
* <UL>
* <LI>main()<BR>
*    Public static: "void"<BR>
*    Check Method execution and write protocol.
* <LI>executeCheckIfSubsystemClean()<BR>
*    Private static: "boolean".<BR>
*    Check whether the subsystem is empty.<BR>
*    Depending on whether LOB tables have been found or not pass a different<BR>
*    exception list to private method ExistTable(), ExistTablespace() and ExistDatabase()<BR>
*    in order to implement exceptions for the existance of given resources.<BR>
* <LI>ExistTables(), ExistTablespaces(), ExistDatabases(), ExistStogroups()<BR>
*    Private static: "boolean"<BR>
*    Execute query and verify whether a different number of resources or resources BY NAME<BR>
*    than from those specified in the corresponding "Exceptions" list exist or not.<BR>
* </UL><BR>
*/
public class CheckIfSubsystemClean
{
    private static LogWriter mLogBook;

/*************************************************************************************/
    /**
    * Method to check whether tables, tablespaces, databases and storage groups<BR>
    * can be found as parts of a DB2 subsystem.<BR>
    * IF LOB support has been found special defined objects (e.g. '#LOB table') will be ignored.
    */
/*************************************************************************************/
    private static boolean executeCheckIfSubsystemClean(DBInterface db)
    {
        // Every failure is reported as false, so callers cannot tell "not empty" from "check could
        // not run"; both lead to the same protocol message in main().
        try
        {
            // The four exception lists are replaced on each call, so entries from an earlier run
            // never leak into this check.
            db.mExceptionTable      = new Vector();
            db.mExceptionTablespace = new Vector();
            db.mExceptionDatabase   = new Vector();
            db.mExceptionIndex      = new Vector();
            // Table names are listed unconditionally, but database, tablespace and index names are
            // added only when getLOBInformation() finds the matching table.
            db.mExceptionTable.add("#LOB");
            db.mExceptionTable.add("#LOBU");
            db.mExceptionTable.add("#CODEPAGEASC");
            db.mExceptionTable.add("#CODEPAGEEBC");
            //Now there exist always exception information for LOB,LOBU,CODEPAGEASC, CODEPAGEEBC

            boolean testLOB = false;
            // Index 0 holds the database, 1 the tablespace and 2 the index name, as the adds below
            // read them.
            String  [] LOBValues  = new String [3];
            String[] LOBUValues   = new String[3];

            if (db.getLOBInformation("#LOB", LOBValues))
            {
                db.mExceptionDatabase.add(LOBValues[0]);
                db.mExceptionTablespace.add(LOBValues[1]);
                db.mExceptionIndex.add(LOBValues[2]);
                testLOB = true;
            }
            // "#LOB" and "#LOBU" are looked up independently; if both exist, each list gets two
            // entries and testLOB stays true.
            if (db.getLOBInformation("#LOBU", LOBUValues))
            {
                db.mExceptionDatabase.add(LOBUValues[0]);
                db.mExceptionTablespace.add(LOBUValues[1]);
                db.mExceptionIndex.add(LOBUValues[2]);
                testLOB = true;
            }

            // The checks run in order tables, tablespaces, databases, storage groups and stop at
            // the first kind that exists, so later queries are skipped once the subsystem is known
            // to be non-empty.
            if (!ExistTables(db, testLOB))
            {
                if (!ExistTablespaces(db, testLOB))
                {
                    if (!ExistDatabases(db, testLOB))
                    {
                        // Storage groups have no exception list; any one found makes the subsystem
                        // count as not empty.
                        return !ExistStogroups(db);
                    }
                    else
                        return false;
                }
                else
                    return false;
            }
            else
                return false;
        } //end try
        catch (SQLException e)
        {
            // SQL errors can be chained; the loop prints each linked exception until
            // getNextException() returns null.
            SQLException ex = e;
            while (ex != null)
            {
                int sqlerror = ex.getErrorCode();
                String msg = ex.getMessage();
                String sqlstate = ex.getSQLState();
                System.out.println("\n*** SQLException caught in method createDatabaseDrop() ***");
                System.out.println("SQLState: " + sqlstate);
                System.out.println("Message:  " + msg);
                System.out.println("Error Code:   " + sqlerror);
                ex = ex.getNextException();
                System.out.println("");
            }
            return false;
        }
        catch (IOException ex)
        {
            mLogBook.writeError("Error in CheckIfSubsystemClean");
            return false;
        }
        catch (Exception ex)
        {
            mLogBook.writeError("Error in CheckIfSubsystemClean");
            return false;
		}
    }

/******************************************************************/
    /**
    * Method to test whether the given number of tables or the names BY NAME<BR>
    * differ from those in the container 'mExceptionTable' for the current Schema.<BR>
    * If yes, return true, the subsystem is not empty.<BR>
    */
/******************************************************************/
        private static boolean ExistTables(DBInterface db, boolean testLOB) throws SQLException, IOException, Exception
    {
        /*Table must not exist*/
        StringBuffer TableSelect = new StringBuffer();
        // Each query replaces db.mResultVector, so the result must be read before the next query
        // runs.
        boolean exist = true;
        TableSelect.append("SELECT NAME FROM SYSIBM.SYSTABLES WHERE CREATOR = '");
        // The schema is concatenated into the SQL text, so a quote inside the schema name changes
        // the statement.
        TableSelect.append(db.getSchema() +"';");
        boolean success = db.executeQUERY(TableSelect);
        if (!success)
        {
            mLogBook.writeError("ExistTables(): Error in ExecuteQuery()");
            throw new Exception();
        }
        else
        {
            // More rows than exception names means at least one table cannot be an exception.
            // Example: 5 rows against the 4 fixed names gives true without comparing names.
            if(db.mResultVector.size() > db.mExceptionTable.size())
                exist = true;
            else
            {
                if(db.mResultVector.size() == 0)
                    exist = false;
                else
                {
                    // The list always holds the four fixed names, so names are compared with or
                    // without LOB information.
                    if(!db.mExceptionTable.isEmpty())
                    {
                        for(int i = 0; i < db.mResultVector.size(); i++)
                        {
                            String[] Col = (String[]) db.mResultVector.get(i);
                            // Names are trimmed before comparison because the catalog may return
                            // padded values; the comparison is case-sensitive.
                            if( db.mExceptionTable.contains(Col[0].trim()) )
                                exist = false;
                            else
                            {
                                exist = true;
                                mLogBook.writeTrace(2, "ExistTables(): Found table " + Col[0].trim());
                                break;
                            }
                        }
                    }
                    else
                        exist = false;
                }
            }
        }
        if(!exist)
            mLogBook.writeInfo("ExistTables(): No tables specified for SCHEMA");
        else
            mLogBook.writeInfo("ExistTables(): Tables found for SCHEMA");
        return exist;
    }

/******************************************************************/
    /**
    * Method to test whether the given Schema has tablespaces defined<BR>
    * other than those in the container 'mExceptionTablespace'.<BR>
    * If yes, return true, the subsystem is not empty.<BR>
    */
/******************************************************************/
        private static boolean ExistTablespaces(DBInterface db, boolean testLOB) throws SQLException, IOException, Exception
    {
        /*Tablespace must not exist*/
        StringBuffer TblspaceSelect = new StringBuffer();
        boolean exist = true;
        TblspaceSelect.append("SELECT NAME FROM SYSIBM.SYSTABLESPACE WHERE CREATOR = '");
        TblspaceSelect.append(db.getSchema() +"';");
        boolean success = db.executeQUERY(TblspaceSelect);
        if (!success)
        {
            mLogBook.writeError("ExistTablespaces(): Error in ExecuteQuery()");
            throw new Exception();
        }
        else
        {
            // Same count rule as for tables. Without LOB data the tablespace list is empty, so any
            // row at all yields true here.
            if(db.mResultVector.size() > db.mExceptionTablespace.size())
            {
                exist = true;
            }
            else
            {
                if(db.mResultVector.size() == 0)
                {
                    exist = false;
                }
                else
                {
                    // With testLOB set, every row must match a listed tablespace name; the first
                    // unknown name ends the loop with true.
                    if(testLOB)
                    {
                        for(int i = 0; i < db.mResultVector.size(); i++)
                        {
                            String[] Col = (String[]) db.mResultVector.get(i);
                            if( db.mExceptionTablespace.contains( Col[0].trim() ) )
                            {
                                exist = false;
                            }
                            else
                            {
                                exist = true;
                                break;
                            }
                        }
                    }
                    else
                    {
                        exist = false;
                    }
                }
            }
        }
        if(!exist)
            mLogBook.writeInfo("ExistTablespaces(): No tablespaces specified for SCHEMA");
        else
            mLogBook.writeInfo("ExistTablespaces(): Tablespaces found for SCHEMA");
        return exist;
    }

/******************************************************************/
    /**
    * Method to test whether the given Schema has databases defined<BR>
    * other than those in the container 'mExceptionDatabase'.<BR>
    * If yes, return true, the subsystem is not empty.<BR>
    * See 'Tablespaces'<BR>
    */
/******************************************************************/
    private static boolean ExistDatabases(DBInterface db, boolean testLOB) throws SQLException, IOException, Exception
    {
    /*Database must not exist*/

        StringBuffer DatabaseSelect = new StringBuffer();
        boolean exist = true;
        DatabaseSelect.append("SELECT NAME FROM SYSIBM.SYSDATABASE WHERE CREATOR = '");
        DatabaseSelect.append(db.getSchema() +"';");
        boolean success = db.executeQUERY(DatabaseSelect);
        if (!success)
        {
            mLogBook.writeError("ExistDatabases(): Error in ExecuteQuery()");
            throw new Exception();
        }
        else
        {
            // Same rules as ExistTables(); with testLOB false the list is empty and any database
            // row counts as existing.
            if(db.mResultVector.size() > db.mExceptionDatabase.size())
            {
                exist = true;
            }
            else
            {
                if( db.mResultVector.size() == 0 )
                    exist = false;
                else
                {
                    if(testLOB)
                    {
                        for(int i = 0; i < db.mResultVector.size(); i++)
                        {
                            String[] Col = (String[]) db.mResultVector.get(i);
                            if( db.mExceptionDatabase.contains( Col[0].trim() ) )
                                exist = false;
                            else
                            {
                                exist = true;
                                break;
                            }
                        }
                    }
                    else
                        exist = false;
                }
            }
        }
        if(!exist)
            mLogBook.writeInfo("ExistDatabases(): No databases specified for SCHEMA");
        else
            mLogBook.writeInfo("ExistDatabases(): Databases found for SCHEMA");
        return exist;
    }

/******************************************************************/
    /**
    * Method to test whether storage groups are defined at all<BR>
    * (no checks by name, no expception list).<BR>
    * If yes, return true, the subsystem is not empty.<BR>
    * The def. stogroup must not exist.
    */
/******************************************************************/
    private static boolean ExistStogroups(DBInterface db) throws SQLException, IOException, Exception
    {
        /*Def. stogroup must not exist*/
        StringBuffer StogroupSelect = new StringBuffer();
        boolean exist = true;
        StogroupSelect.append("SELECT NAME FROM SYSIBM.SYSSTOGROUP WHERE CREATOR = '");
        StogroupSelect.append(db.getSchema() +"';");
            boolean success = db.executeQUERY(StogroupSelect);
        if (!success)
        {
            mLogBook.writeError("ExistStougroups(): Error in ExecuteQuery()");
            throw new Exception();
        }
        {
            // Only the row count matters: 0 means none, anything else means storage groups exist.
            switch (db.mResultVector.size())
            {
                case 0  : exist = false;
                      break;
                default : exist = true;
            }
        }
        if(!exist)
            mLogBook.writeInfo("ExistStougroups(): No storage groups specified for SCHEMA");
        else
            mLogBook.writeInfo("ExistStougroups(): Storage groups found for SCHEMA");
        return exist;
    }

/**************************/
/* THE MAIN METHOD        */
    /**
    * Short purpose:<BR>
    * Check whether the subsystem given for hostname/portnumber/attach name is empty<BR>
    * or whether it contains objects other than those in the exception lists.<BR>
    *<BR>
    * Method flow:<BR>
    * <OL>
    * <LI>Instantiate a new DBInterface object<BR>
    *       with or without property file (if supplied)
    * <LI>Obtain the LogWriter<BR>
    * <LI>Connect to DB2 for OS/390<BR>
    * <LI>Obtain the driver information<BR>
    * <LI>Set the SQLID<BR>
    * <LI>Execute executeCheckIfSubsystemClean.<BR>
    * <LI>Write appropriate protocol
    * <LI>Commit changes<BR>
    * <LI>Disconnect from DB2<BR>
    * </OL>
    *
    * @see DBInterface:executeQUERY()
    * @see DBInterface:mResultVector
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

            /**
            * Create a database connection<BR>
            */
            db.connect(false);
            // mLogBook is assigned before connect(), so the catch blocks below can log; if
            // getLogBook() itself throws, they would fail on a null logger.
            db.getDriverInfo();

            /**
            * Set the current SQLID<BR>
            */
            db.setCurrentSqlID(db.getSchema());

            /**
            * Execute executeCheckIfSubsystemClean<BR>
            */
            boolean success = executeCheckIfSubsystemClean(db);

            /**
            * SUCCESS = no objects for Schema<BR>
            * FAILURE = objects for Schema exist, check with DBA whether subsystem name is correct<BR>
            */
            if(success)
                mLogBook.writeInfo("CheckIfSubsystemClean(): No objects for specified Schema in DB2 subsystem.");
            else
            {
                // Also reached when the check failed with an error, since
                // executeCheckIfSubsystemClean() returns false in that case too.
                mLogBook.writeInfo("CheckIfSubsystemClean(): Objects for specified Schema found in DB2 subsystem.");
                mLogBook.writeInfo("CheckIfSubsystemClean(): The DB2 subsystem is not empty.");
            }

            /**
            *<BR>
            * ... commit and disconnect<BR>
            */
            db.commit();
            // Skipped if any step above throws, leaving the connection open.
            db.disconnect();
        } //end try
        catch (SQLException e)
        {
            SQLException ex = e;
            while (ex != null)
            {
                int sqlerror = ex.getErrorCode();
                String msg = ex.getMessage();
                String sqlstate = ex.getSQLState();
                System.out.println("\n*** SQLException caught in method executeQUERY_impl() ***");
                System.out.println("SQLState: " + sqlstate);
                System.out.println("Message:  " + msg);
                System.out.println("Error Code:   " + sqlerror);
                ex = ex.getNextException();
                System.out.println("");
            }
            mLogBook.writeError("CheckIfSubsystemClean(): SQL Error occurred.");
        }
        catch(Exception ex)
        {
            mLogBook.writeError("CheckIfSubsystemClean(): Error in CheckIfSubsystemClean.");
            ex.printStackTrace();
        }
    }
}
