package DrareMex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The program collects all the tablespaces owned by the given credentials. 
 * After having collected the data the different tablespaces LOCKSIZE will 
 * be set to ROW and the LOCKMAX will be set to the value of 
 * parameter LockMax, which is read from the settings. 
 * 
 */

public class SetLocksize {
    private static Vector mTblspaceList;
    private static Vector mLobTblspaceList;
    private static LogWriter mLogBook;
    private static Integer mLockmax;

    
    /**
     * Get all the tablespaces owned by the given user.
     * 
     * @param  DBInterface  JDBC DB2 wrapper
     *
     * @exception  SQLException  The error is passed on and handled in main.
     *      Since this would mean that something went generally wrong the 
     *      program would be quit entirely.
     * @exception  IOException   The error is passed on and handled in main.
     *      Since this would mean that something went generally wrong the 
     *      program would be quit entirely.
     */
    private static void getTblspaceList(DBInterface db) 
        throws IOException, SQLException {

        
        StringBuffer[]          stmts = 
            new StringBuffer[] {
                           new StringBuffer(
                           new StringBuffer(
                             "SELECT dbname, name, type FROM "
                           ).append( "sysibm.systablespace "
                           ).append( "WHERE creator='"
                           ).append( db.getSchema() ).append(
                             "'"
                           ).toString())
          };
        
        
        for(int i = 0; i < stmts.length; ++i) {
    
            
            db.executeQUERY(stmts[i]);
            Vector resultSet = db.getResultVector();
            
            // The lists are recreated on each pass of the statement loop, so with more than one
            // statement only the last result would remain.
            mTblspaceList = new Vector(resultSet.size());
            mTblspaceList.ensureCapacity(resultSet.size());
            
            mLobTblspaceList = new Vector(resultSet.size());
            mLobTblspaceList.ensureCapacity(resultSet.size());
            
            for (int j = 0; j < resultSet.size(); j++) {
                // Each result row is expected as a String array of at least three columns:
                // database name, tablespace name, type.
                String[] Row = (String[]) resultSet.get(j);
                                
                // Builds the qualified name, for example "DB1" and "TS1" give "DB1.TS1"; trim is
                // applied only to the whole string, so padded column values keep inner blanks.
                String temp    = Row[0] + "." + Row[1];
                
                // type 'O' marks a LOB tablespace, which takes no LOCKSIZE ROW
                if (Row[2].equals("O")) {
                    // A null type column would throw here, since equals is called on Row[2].
                    mLobTblspaceList.addElement(temp.trim());
                    mLogBook.writeTrace(5, "getTblspaceList() - mLobTblspaceList.addElement = " + temp);
                } else {
                    mTblspaceList.addElement(temp.trim());
                    mLogBook.writeTrace(5, "getTblspaceList() - mTblspaceList.addElement = " + temp);
                }
            }
        } // end of for                

        // Reports the sum of both lists.
        mLogBook.writeTrace(1,
            new StringBuffer(
                "getTblspaceList() - Number of tablespaces found: "
            ).append(mTblspaceList.size() + mLobTblspaceList.size()
            ).toString()
        );
        return;
    } // end of getTblspaceList 
    
    
    /**
     * Alter all the tablespaces found before to set the LOCKSIZE and 
     * the LOCKMAX with the values read from the settings. 
     * 
     * @param  DBInterface  JDBC DB2 wrapper
     *
     * @exception  SQLException  The error is passed on and handled in main. 
     *      Since this would mean that something went generally wrong the 
     *      program would be quit entirely.
     * @exception  Exception     The error is passed on and handled in main. 
     *      Since this would mean that something went generally 
     *      wrong the program would be quit entirely.
     */
    private static void alterTablespaces(DBInterface db)
        throws IOException, SQLException, Exception {
    
        // Each statement carries the tablespace name and the LOCKMAX value, for example "ALTER
        // TABLESPACE DB1.TS1 LOCKSIZE ROW LOCKMAX 1000".
        for (int i = 0; i < mTblspaceList.size(); i++ ) {
            StringBuffer stmt = new StringBuffer(    
                new StringBuffer( 
                      "ALTER TABLESPACE "
                    ).append( mTblspaceList.get(i)
                    ).append( " LOCKSIZE ROW LOCKMAX "
                    ).toString()
            );
            
            
            stmt.append(mLockmax.toString());
            // Each ALTER runs within the same unit of work; nothing is committed until main calls
            // commit, so a failure part way leaves all changes uncommitted by this program.
            db.executeSQL(stmt);
        }
        // LOB tablespaces get only LOCKMAX, so their lock size is left as it is.
        for (int i = 0; i < mLobTblspaceList.size(); i++ ) {
            StringBuffer stmt = new StringBuffer(
                new StringBuffer( 
                      "ALTER TABLESPACE "
                    ).append( mLobTblspaceList.get(i)
                    ).append( " LOCKMAX "
                    ).toString()
            );
            
            
            stmt.append(mLockmax.toString());
            db.executeSQL(stmt);
        }
        
        return;
    } // end of alterTablespaces
    
    
    /**
     * Have a look if the Property LockMax is set or not. If not 
     * throw an exception. If it is set, set the private class member 
     * mLockmax with the value of the LockMax Property.
     * 
     * @param  DBInterface  JDBC DB2 wrapper
     *
     * @exception  Exception     The error is passed on and handled in main. 
     *      Since this would mean that something went generally wrong the 
     *      program would be quit entirely.
     */
    private static void checkLockmaxParam(DBInterface db)
        throws Exception {
                
        // An empty value stops the run before any connection is made. A value that is not a whole
        // number makes the Integer constructor throw NumberFormatException, which main also
        // catches.
        if (db.getLockmax().length() == 0) {
            mLogBook.writeError("The property Lockmax is missing!");
            throw new Exception();
        } else {
            mLockmax = new Integer(db.getLockmax());
        }
        
        return;
    } // end of checkLockmaxParam
    
    
    
    /**
     * This main-method calls all the necessary objects and method 
     * calls to set LOCKSIZE and LOCKMAX of the tablespaces.
     * 
     * @param       String args[], optional: 
     *   [DBInstance] to state the instance parameters explicity on command line
     * 
     * @exception   SQLException
     *      which results from the different calls of other methods/Objects.
     * @exception   Exception and its derived Exceptions
     */    
    public static void main (String args[])
        throws SQLException, FileNotFoundException, IOException, 
        Exception  {

        boolean asAdmin = true;

        try {
            DBInterface db;

            if ( args.length == 1 )
                db = new DBInterface(args[0]);
            else
                db = new DBInterface();
            
            mLogBook = db.getLogBook();
            mLogBook.writeInfo("Set LOCKSIZE(ROW) and LOCKMAX for TABLESPACES.");
            mLogBook.writeInfo(
                new StringBuffer( 
                    "Change all tablespaces owned by "
                ).append( db.getSchema()
                ).append( "."
                ).toString()
            );

            // Checked before connecting so a missing setting fails without touching the database.
            checkLockmaxParam(db);


            db.connect(asAdmin);
            db.getDriverInfo();
            
            getTblspaceList(db);
            alterTablespaces(db);
            
            db.commit();
            db.disconnect();  
            System.out.println();  
            mLogBook.writeInfo("Set LOCKSIZE and LOCKMAX for TABLESPACES ended successfully: rc = 0");
        } catch ( Exception ex ) {
            ex.printStackTrace();
            System.out.println();
            // If DBInterface construction fails, mLogBook is still null here and this call throws
            // NullPointerException out of main.
            mLogBook.writeError("Set LOCKSIZE and LOCKMAX for TABLESPACES ended with error(s): rc = -1");
            System.exit(-1);
        }
    } // end of main
    
}  // end of class
