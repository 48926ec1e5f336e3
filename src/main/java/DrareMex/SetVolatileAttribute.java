package DrareMex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The program modifies the table attribute CARDINALITY to VOLATILE. 
 * The affected tables must be the sap cluster tables, ABAP cluster 
 * tables, the RFC protocol tables and the Asynchronous protocol tables.
 * 
 */

public class SetVolatileAttribute {
    private static DBInterface db;
    private static Vector mTablesToAlter;
    private static LogWriter mLogBook;
    
    

    /**
     * This method puts the different results of the search for
     * the different table names for the ALTER TABLE ... VOLATILE
     * statement together.
     * 
     * @exception  SQLException  The error is passed on and handled in main. 
     *      Since this would mean that something went generally wrong the 
     *      program would be quit entirely.
     * @exception  IOException   The error is passed on and handled in main. 
     *      Since this would mean that something went generally wrong the 
     *      program would be quit entirely.
     */
    private static void buildTableList()
        throws IOException, SQLException {

        mLogBook.writeInfo("Prepare ALTER TABLE...");
        mLogBook.writeTrace(3, "Build list of table names which " +
                "have to be altered...");
        
        // Initial capacity only; the Vector grows as needed.
        mTablesToAlter = new Vector(50);
        // All four sources must yield String arrays whose first element is the table name, since
        // runAlterTables casts each entry that way. Duplicates across sources are not removed and
        // would be altered twice.
        mTablesToAlter.addAll(getSAPClusterTables());
        mTablesToAlter.addAll(getABAPClusterTables());
        mTablesToAlter.addAll(getAsynchronousTables());
        mTablesToAlter.addAll(getRFCTables());
        
        mLogBook.writeTrace(4, 
            new StringBuffer( 
                "Number of entries in mTablesToAlter: "
                ).append(mTablesToAlter.size()
                ).toString()    
            ); 

        
        mLogBook.writeTrace(3, 
            "Build list of table names ended successfully." 
        ); 
        return;    
    } // buildTableList
    

    /**
     * Returns a list of SAP cluster tables
     * 
     * @exception  SQLException  The error is passed on and handled in main. 
     *      Since this would mean that something went generally wrong the 
     *      program would be quit entirely.
     * @exception  IOException   The error is passed on and handled in main. 
     *      Since this would mean that something went generally wrong the 
     *      program would be quit entirely.
     */
    private static Vector getSAPClusterTables()
        throws SQLException, IOException {
        Vector temp = new Vector(10);
        
        mLogBook.writeTrace(3, "Get table names of SAP clusters...");
        // This query is not qualified by schema, so it resolves against the current SQLID set in
        // main.
        StringBuffer stmt = new StringBuffer(
            "SELECT distinct TABNAME "
            + "FROM DDNTT "
            + "WHERE TABFORM='T' AND TABTYPE='C'"
        );
        
        db.executeQUERY(stmt);

        temp = db.getResultVector();
        
        mLogBook.writeTrace(3, "Get table names of SAP clusters ended successfully.");
        
        return temp;
    } // getSAPClusterTables 
    
    
    /**
     * Returns a list of ABAP cluster tables
     * 
     * @exception  SQLException  The error is passed on and handled in main. 
     *      Since this would mean that something went generally wrong the 
     *      program would be quit entirely.
     * @exception  IOException   The error is passed on and handled in main. 
     *      Since this would mean that something went generally wrong the 
     *      program would be quit entirely.
     */
    private static Vector getABAPClusterTables()
        throws SQLException, IOException {
        
        mLogBook.writeTrace(3, "Get table names of ABAP clusters...");
        Vector temp = new Vector(10);
        String schema = db.getSchema();

        StringBuffer stmt = new StringBuffer( new StringBuffer(
               "SELECT x.tbname ") .append(
               "  FROM SYSIBM.SYSCOLUMNS x, SYSIBM.SYSTABLES a ") .append(
               " WHERE x.tbcreator = '" ) .append(schema ) .append ("' ") .append(
               "   AND x.name = 'CLUSTD' "                  ) .append(
               "   AND a.type = 'T' "                       ) .append(
               "   AND x.tbname = a.name "                  ) .append(
               "   AND x.tbcreator = a.creator "            ) .append(
               "   AND x.colno = ( select max(colno) "      ) .append(
               "                   from sysibm.syscolumns " ) .append(
               "                   where tbcreator = '"     ) .append(schema ) .append("' ") .append(
               "                     and tbname = x.tbname)"
        ).toString());
        mLogBook.writeTrace(4, 
            new StringBuffer("getABAPClusterTables(): stmt=" 
            ).append(stmt
            ).toString()
        ); 
        
        db.executeQUERY(stmt);

        temp = db.getResultVector();
                    
        mLogBook.writeTrace(3, "Get table names of ABAP clusters...");
        return temp;
    } // end of getABAPClusterTables
    
    
    /**
     * Returns a list of Asynchronous
     * protocol tables.
     */
    private static Vector getAsynchronousTables() {
        mLogBook.writeTrace(3, 
            "Get table names of asynchronous protocol tables..." 
        );
        
        Vector temp = new Vector(5);
        // These names are added without checking that the tables exist; a missing one makes its
        // ALTER fail and aborts the run.
        String[] tabList = {"VBHDR", "VBMOD", "VBDATA"};
        
        for (int i = 0; i < tabList.length; i++ ) {
            String[] Row = new String[1];
            Row[0] = tabList[i];
            temp.add(Row);
        }
 
        mLogBook.writeTrace(3, 
            "Get table names of asynchronous protocol tables ended successfully."
        );
        return temp;
    } // end of getAsynchronousTables
    

    /**
     * Return a list of RFC protocol tables.
     * 
     * @exception  SQLException  The error is passed on and handled in main. 
     *      Since this would mean that something went generally wrong the 
     *      program would be quit entirely.
     * @exception  IOException   The error is passed on and handled in main. 
     *      Since this would mean that something went generally 
     *      wrong the program would be quit entirely.
     */
    private static Vector getRFCTables()
        throws SQLException, IOException {
        mLogBook.writeTrace(4, "Begin of method getRFCTables()");
        
        Vector temp = new Vector(5);
        
        
        // Only the listed RFC tables that actually exist under the schema are returned.
        StringBuffer stmt = new StringBuffer( new StringBuffer( 
             "SELECT name FROM sysibm.systables WHERE creator = '"
            ).append( db.getSchema()
            ).append( "'"
            ).append( "      and  name in ('ARFCSDATA', 'ARFCSSTATE', 'ARFCRDATA', 'ARFCRSTATE',"
            ).append( "'TRFCQDATA', 'TRFCQSTATE', 'TRFCQOUT', 'TRFCQIN','TRFCQINS')"
            ).toString()
        );
        
        mLogBook.writeTrace(4, 
            new StringBuffer( 
                "getRFCTables(): stmt=" 
            ).append(stmt
            ).toString()
        ); 
        
        db.executeQUERY(stmt);
        
        temp = db.getResultVector();
    
        mLogBook.writeTrace(4, "End of method getRFCTables()");
        return temp;
    } // end of getRFCTables
    

    /**
     * Alter table definition of all given table names in the 
     * Vector object mTablesToAlter to the attribute VOLATILE.
     * 
     * @exception  SQLException  The error is passed on and handled in main. 
     *      Since this would mean that something went generally wrong the 
     *      program would be quit entirely.
     * @exception  IOException   The error is passed on and handled in main. 
     *      Since this would mean that something went generally 
     *      wrong the program would be quit entirely.
     */
    private static void runAlterTables()
        throws SQLException, IOException {

        mLogBook.writeInfo("Start ALTER TABLE...");
        for (int i = 0; i < mTablesToAlter.size(); i++ ) {
            String[] tabName = (String[]) (mTablesToAlter.get(i));
            // The name is quoted, so it is taken case-sensitively as stored, for example ALTER
            // TABLE "VBHDR"  VOLATILE.
            StringBuffer stmt = new StringBuffer( new StringBuffer( 
                 "ALTER TABLE \""
                ).append( tabName[0]
                ).append( "\"  VOLATILE"
                ).toString()
            );
                        
            mLogBook.writeTrace(4, 
                    new StringBuffer( 
                        "SetVolatileAttribute.runAlterTables(): stmt=" 
                    ).append(stmt
                    ).toString()
            );
            
            db.executeSQL(stmt);
            
        } // end of for
        
        mLogBook.writeInfo("Finished ALTER TABLE.");

        return;
    } // runAlterTables
    

    /**
     * This main-method calls all the necessary objects and method 
     * calls to set the attribute VOLATILE for the affected tables.
     * 
     * @param       String args[], optional: 
     *   [DBInstance] to state the instance parameters explicity on command line
     * 
     * @exception   SQLException
     *      which results from the different calls of other methods/Objects.
     * @exception   Exception and its derived Exceptions
     */    
    public static void main (String args[])
        throws SQLException, FileNotFoundException, 
        IOException, Exception  {
        
        try {
            if ( args.length == 1 )
                db = new DBInterface(args[0]);
            else
                db = new DBInterface();
            
            mLogBook = db.getLogBook();
            mLogBook.writeInfo(
                "Alter table definition to set the attribute VOLATILE " +
                "for SAP cluster tables, ABAP clusters, asynchronous " +
                "protocol tables and RFC tables."
            );
            mLogBook.writeInfo( 
                new StringBuffer( 
                    "Objects owned by "
                ).append( db.getSchema() 
                ).append( " affected."                
                ).toString()
            );
            
            db.connect(true);
            db.getDriverInfo();
            // Must precede buildTableList so the unqualified DDNTT query finds the schema's table.
            db.setCurrentSqlID(db.getSchema());
            
            buildTableList();
            
            runAlterTables();
            
            db.commit();
            db.disconnect();  
            System.out.println();  
            // This is the list size, which counts duplicates if a table came from more than one
            // source.
            mLogBook.writeInfo( 
                new StringBuffer( 
                    "Number of tables altered: "
                ).append( mTablesToAlter.size()
                ).toString() 
            );
            mLogBook.writeInfo("Alter table ended successfully: rc = 0");
        } catch ( Exception ex ) {
            ex.printStackTrace();
            System.out.println();
            // mLogBook is null if DBInterface construction failed, so this line would throw.
            mLogBook.writeError("Alter table ended with error(s): rc = -1");
            System.exit(-1);
        }
    } // end of main
    
}  // end of class
