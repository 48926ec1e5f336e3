package DrareMex;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

public class DBInterface {

    /*
     * Singleton init 
     */
    private static DBInterface _instance = null;

    // ExceptionTable vector for table installation
    public Vector mExceptionTable;
    
    // ExceptionTable vector for Tablespace installation
    public Vector mExceptionTablespace;

    public Vector mExceptionDatabase;

    // ExceptionTable vector for index installation
    public Vector mExceptionIndex;

    // properties file 
    private PropertyHandling mPropHdl;
    private String mPath;

    /**
     * Returns the first instance ever created; a later call with a different path still gets that
     * first instance.
     */
    private static DBInterface instance()
    {
        if( _instance == null )
            _instance = new DBInterface();

        return _instance;
    }
    
    /**
     * The path is used only when no instance exists yet.
     */
    private static DBInterface instance(String path)
    {
        if( _instance == null )
            _instance = new DBInterface(path);

        return _instance;
    }    

    /**
     * mPath must be set before init(), because init() hands it to PropertyHandling.
     */
    public DBInterface(String path)
    {
        mPath = path;
        init();
    }

    public DBInterface()
    {
        init();
    }

    DBInterface( int tracel )
    {
        init();
    }

    /**
     * These settings are used only to register and read the entries. The getters read mSet, which
     * is filled only when init() used mSet itself.
     */
    DBInterface( Settings mSettings )
    {
        init(mSettings);
    }
    private Settings mSet = new Settings();
    public Connection mCon;
    private StringBuffer[] mStatement;
    private LogWriter mLogBook;
    private Integer mTraceLevel;
    private boolean mIgnoreSqlCode601;
    Vector mResultVector;
    private Vector mDropStatement;
    public boolean TestExecutionMode = false;

    private void init()
    {
        init(this.mSet);
    }

    /**
     * Registers the DB2 JCC driver, loads the property file from mPath, and reads the settings. It
     * then creates the log writer at the configured trace level. Any failure here, including a bad
     * property file or a non-numeric trace level, ends the whole process with exit code 1.
     */
    private void init(Settings mSettings)
    {
        try
            {
                
                /*
                 * Now, load the Universal Driver
                 * (needs jcc.jar on the class path)
                 */
                Class.forName("com.ibm.db2.jcc.DB2Driver");

                // These preset buffers matter only until executeSQL or executeQUERY replace
                // mStatement; they give the file-reading path 100 slots to fill.
                int max = 100;
                mStatement = new StringBuffer[max];
                for( int i=0; i<max; i++)
                    mStatement[i] = new StringBuffer(max);

                // Create a properties handle.
                mPropHdl = new PropertyHandling(this.mPath);
                mPropHdl.load();

                // check settings
                defineSettings(mSettings);

                // create the log writer with the configured trace level
                mLogBook = LogWriter.instance(this.getTraceLevel());

                // create a vector to hold a SELECT statement result 
                mResultVector = new Vector();

                // create a vector to hold the DROP statements
                mDropStatement = new Vector();

            } //Catch exception if any
        catch (Exception e)
            {
                System.err.println("\n  Error loading DB2 Driver...\n");
                System.err.println(e);
                System.exit(1);
            }
    } // end init




    /**
     * Splits the file into statements at each ';' and stores them from mStatement[0] onward. After
     * the last one it writes null, and that null ends the list for executeSQL_impl. Text after the
     * final ';' is dropped, so every statement, including the last, must end with ';'. The array
     * must have room for the statement count plus one, so the 100 slots set up by the callers hold
     * at most 99 statements.
     */
    private void ReadInputFile( String filename ) throws IOException
    {
        FileReader in;

        in = new FileReader(filename);

        StringBuffer st_buffer = new StringBuffer(1024 );

        // read from ctrl file
        int c;
        int pos = 0;

        while( (c = in.read()) != -1)
        {
            // Splitting is purely by character, so a ';' inside a quoted literal or a comment also
            // ends a statement.
            if( c == ';')
            {
                // store last statement
                mStatement[pos] = st_buffer;

                // create new buffer 
                st_buffer = new StringBuffer( 1024 );

                // inc statement counter 
                pos++;

                // the semicolon itself is not stored
            }
            else
            {
                // ignore line feeds
                if( c != '\n' )
                {
                    st_buffer.append((char)c);	
                }
            }
        } // end while

        // terminate the table of statements
        mStatement[pos] = null;

        in.close();
    } // end ReadInputFile()


   
    /**
     * Prints every warning in the chain and returns true if there was at least one.
     */
    private boolean checkForWarning( SQLWarning warn ) throws SQLException
    {
        boolean rc = false;

        if( warn != null )
        {
            System.out.println ("\n *** Warning ***\n");
            rc = true;
            while (warn != null)
            {
                System.out.println ("SQLState: " + 
                                    warn.getSQLState () );
                System.out.println ("Message:  " + 
                                    warn.getMessage () );
                System.out.println ("Error Code:   " + 
                                    warn.getErrorCode () );
                System.out.println("");
                warn = warn.getNextWarning ();
            }
            return rc;
        }
        else
            return rc;
    } // end checkForWarning()

    public Vector getResultVector()
    {
        return(mResultVector);
    } // end getResultVector()

    public LogWriter getLogBook()
    {
        return(mLogBook);
    } // end getLogBook()

    /**
     * This unboxes mTraceLevel, which is set in defineSettings during construction.
     */
    public int getTraceLevel()
    {
        return(mTraceLevel);
    } // end getTraceLevel()

    // getDbName() ; returns the DB name
    public String getDbName()
    {
        return mSet.getValue( mPropHdl.DBATTACH );
    } // end getDbName()

    // getDbAdmin() ; returns the DB AdminUser
    public String getDbAdmin()
    {
        return mSet.getValue( mPropHdl.DBADMIN );
    } // end getDbAdmin()
    
    
    // getDdAdminPwd() ; returns the DB AdminPwd
    public String getDdAdminPwd()
    {
        return mSet.getValue( mPropHdl.DBADMINPWD );
    } // end getDdAdminPwd()
    
    
    // getOutputFileName() ; returns the DB Output File Name
    public String getOutputFileName()
    {
        return mSet.getValue(mPropHdl.OUTFILE);
    } // end getOutputFileName()
    
    // getLockmax() ; returns the DB Lockmax 
    public String getLockmax()
    {
        return mSet.getValue(mPropHdl.LOCKMAX);
    } // end getLockmax()
    
    

    /**
     * dispResultSet() displays the result set on stdout
     */
    private void dispResultSet(ResultSet rs)
    throws SQLException
    {
        // Prints the column labels and then every row as comma-separated values; it consumes the
        // result set.
        ResultSetMetaData rsmd = rs.getMetaData();
        int i, numCols;

        numCols = rsmd.getColumnCount();

        // display column header
        for( i=1; i<=numCols; i++)
        {
            if( i > 1 ) System.out.print(",");
            System.out.print(rsmd.getColumnLabel(i));
        }

        System.out.println("");

        // display data rows
        boolean more = rs.next();
        while (more)
        {
            for( i=1; i<=numCols; i++)
            {
                if( i > 1 ) System.out.print(",");
                System.out.print(rs.getString(i));
            }

            // force cr
            System.out.println("");

            // get next row
            more = rs.next();
        } // end while
    } // end dispResultSet()


    /**
     * returns DB schema name
     */
    private String DBSCHEMA()
    {
        return(mSet.getValue(mPropHdl.DBSCHEMA));
    } // end DBSCHEMA


    /**
     * Registers every setting name with Settings before getSettings reads the property file, so
     * only these names are filled in. The boolean flags passed to addEntry are interpreted inside
     * Settings.
     */
    private void defineSettings(Settings mSettings) throws SQLException, PropertyHandlingException, IOException
    
    {
        mSettings.addEntry( mPropHdl.DBSCHEMA );
        mSettings.addEntry( mPropHdl.DBATTACH );
        mSettings.addEntry( mPropHdl.DBHOST );
        mSettings.addEntry( mPropHdl.DBPORT );
        
        mSettings.addEntry( mPropHdl.DBADMIN,false,true );
        mSettings.addEntry( mPropHdl.DBADMINPWD,true,true );
        
        

        // ignore SQL code -601 (object already exists)
        mSettings.addEntry( mPropHdl.IGNORE601,false,true );
        mSettings.addEntry( mPropHdl.JDBCTRACEFILE,false,true );
        mSettings.addEntry( mPropHdl.TRACELEVEL, false, true );

        // control file name
        mSettings.addEntry( mPropHdl.INFILE,false,true );
        mSettings.addEntry( mPropHdl.OUTFILE,false,true );

        mSettings.addEntry( mPropHdl.COLLECTION);
        
        mSettings.addEntry( mPropHdl.DBCONNECTUSER, true, false);
        mSettings.addEntry( mPropHdl.DBCONNECTUSERPWD, true, false);
                
        /*
         * lockmax setting
         */
        mSettings.addEntry( mPropHdl.LOCKMAX,false,true );
        
        /*
         * add setting Exception file
         */
        mSettings.addEntry( mPropHdl.EXCEPTIONFILE, false, true );
        
        // read settings file
        mPropHdl.getSettings( mSettings );

        // define booleans
        if( mSettings.getValue( mPropHdl.IGNORE601 ) != null &&
            mSettings.getValue( mPropHdl.IGNORE601 ).toLowerCase().equals( "yes" ) )
        {
            mIgnoreSqlCode601 = true;
        }
        else
        {
            mIgnoreSqlCode601 = false;
        }

        // define trace level
        if( !"".equals( mSettings.getValue( mPropHdl.TRACELEVEL ) ) )
        {
            mTraceLevel = new Integer(mSettings.getValue(mPropHdl.TRACELEVEL));
        }
        else 
        {
            mTraceLevel = new Integer(0);
        } // end if

    } // end defineSettings



    /**
     * saveSettings
     */
    private void saveSettings()
    throws IOException
    {
        // save settings in property file
        mPropHdl.store();
    } // end saveSettings


    /**
     * disconnect database 
     */
    public void disconnect()
    throws SQLException
    {
        if (!mCon.isClosed())
        {
            mCon.close();
            mLogBook.writeInfo("Database connection closed.");
        } // end if
    } // end disconnect


    /**
     * prints the version information of the JDBC driver
     */
    public void getDriverInfo()
    throws SQLException
    
    {
        if (mCon == null)
        {
            System.out.println
            ("Error: There is no database connection established.");
        } // end if
        else
        { 
            DatabaseMetaData md = mCon.getMetaData();
            String driver_vers = md.getDriverVersion();
            System.out.println("\nJDBC Driver Details:");
            System.out.println("\tDriver version: " + driver_vers);
            String driver_name = md.getDriverName();
            System.out.println("\tDriver name: " + driver_name);
            int driver_vers_i = md.getDriverMajorVersion();
            System.out.println("\tMajor driver version: " + driver_vers_i);
            driver_vers_i = md.getDriverMinorVersion();
            System.out.println("\tMinor driver version: " + driver_vers_i);
            System.out.println();
            System.out.println
            ("Available transaction isolation level: TRANSACTION_READ_COMMITTED=" + Connection.TRANSACTION_READ_COMMITTED);
            System.out.println("Current transaction isolation level: "
                + mCon.getTransactionIsolation());
        } // end if
    } // end getDriverInfo


    /**@param asAdmin connect as administrator user, default connect as DBCONNECTUSER user
     * connect to database
     */

    public boolean connect( boolean asAdmin )
    throws SQLException
    
    {
        boolean rc = true;
        StringBuffer traceString = new StringBuffer();

        // check trace level
        if( 5 <= mTraceLevel )
        {
            traceString.append("traceFile=" + mSet.getValue(mPropHdl.JDBCTRACEFILE) + ";");
        }
        else
        {
            traceString.append("");
        } // end if

        // create url string
        String url =
        "jdbc:db2://" + 
        mSet.getValue( mPropHdl.DBHOST ) + 
        ":" +
        mSet.getValue( mPropHdl.DBPORT ) + 
        "/" +
        mSet.getValue(mPropHdl.DBATTACH) + 
        ":keepdynamic=yes;currentPackageSet=" + 
        mSet.getValue(mPropHdl.COLLECTION) + ";" +
        traceString;

        // The URL is traced, but the user and password are passed separately and never appear in
        // it.
        mLogBook.writeTrace
        (2,"Connect to database with URL = " + url );

        // Establish the connection as USER or ADMIN
        if (asAdmin) // connect as ADMIN
        {
            mCon = DriverManager.getConnection
            ( url, mSet.getValue(mPropHdl.DBADMIN), mSet.getValue(mPropHdl.DBADMINPWD) );
        }
        else
        {
            // connect as USER
            mCon = DriverManager.getConnection
            ( url,mSet.getValue(mPropHdl.DBCONNECTUSER), mSet.getValue(mPropHdl.DBCONNECTUSERPWD) );
        } // end if

        System.out.println();
        System.out.println("Info: Connection to database " + mSet.getValue(mPropHdl.DBATTACH) + " running on server " +
                           mSet.getValue(mPropHdl.DBHOST) + " using port " + mSet.getValue(mPropHdl.DBPORT) + " established.");
        if (asAdmin)
        {
            System.out.println("Info: Running as database administrator " + mSet.getValue(mPropHdl.DBADMIN) + ".");
        } // end if

        // Before we can use the connection we must turn off the
        // default commit mode since it is set to TRUE by default.
        mCon.setAutoCommit(false);

        // This always returns true; connection failures arrive as SQLException.
        return(rc);
    } // end connect

    /*
     * use default: connect as normal user 
     */
    public boolean connect() throws SQLException
    {
        return(connect(false));
    } // end connect
    
    /**
     * defines the SQLID to be used for the DB connection
     * Parameter: id ; the value for current sqlid
     */
    public boolean setCurrentSqlID( String id ) throws SQLException
    {
        return(executeSQL( new StringBuffer("SET CURRENT SQLID='" + escapeLiteral(id) + "'") ));
    }

    public Connection getConnection()
    {
        return(mCon);
    } // end getConnection

    /**
     * returns the SCHEMA name
     */
    public String getSchema()
    {
        return(mSet.getValue(mPropHdl.DBSCHEMA));
    } // end getSchema
    
    /**
     * @return the Exception list
     */
    public String getExceptionList(){
    	return mSet.getValue(mPropHdl.EXCEPTIONFILE);
    }

    /**
     * commit() commits the current uow, executed explicitly by caller
     */
    public void commit() throws SQLException
    {
        mCon.commit();
        mLogBook.writeTrace
        (3,"DBInterface.commit() performed."); 
    } // end commit

    /**
     * rollback() rolls back the current uow, executed explicitly by caller
     */
    public void rollback() throws SQLException
    {
        mCon.rollback();
        mLogBook.writeTrace
        (3,"DBInterface.rollback() performed.");
    } // end rollback


    /**
     * returns the name of the input file (PROPERTIES.INFILE)
     */
    public String executeWhat()
    {
        return(mSet.getValue(mPropHdl.INFILE));
    } // end executeWhat


    /**
     * Executes the statement(s) in the PROPERTIES.INFILE
     */
    public boolean executeSQL()
    throws SQLException, IOException
    {
        // allocate memory for statement
        mStatement = new StringBuffer[100];

        // read input file (changes mStatement!)
        ReadInputFile(mSet.getValue(mPropHdl.INFILE));

        return(executeSQL_impl());
    } // end executeSQL

    /**
     * Executes the statement(s) in the parameters
     */
    public boolean executeSQL(StringBuffer statement) throws SQLException
    {
        // An empty buffer is rejected before anything runs; a null buffer is not checked and would
        // throw here.
        if (statement.length() == 0)
        {
            System.out.println("ERROR: invalid parameter");
            return(false);
        } // end if

        // The second slot is left null on purpose; it is the end marker, so exactly one statement
        // runs.
        StringBuffer buffers[] = new StringBuffer[2];
        buffers[0] = statement;
        mStatement = buffers;
        return(executeSQL_impl());
    } // end executeSQL

    /**
     * Executes the statement(s) in the parameters
     * If the parameter is empty, the default file is read
     */
    public boolean executeSQL(StringBuffer statements[])
    throws IOException, SQLException
    {
        if (statements.length == 0)
        {
            return(executeSQL());
        } // end if

        mStatement = statements;

        return(executeSQL_impl());
    } // end executeSQL

    /**
     * implementation of executeSQL()
     */
    private boolean executeSQL_impl()
    throws SQLException
    {
        Statement stmt = null;
        boolean rc = false;

        try
            {
                stmt = mCon.createStatement();
                int pos = 0;

                while( mStatement[pos] != null )
                {
                    // convert parameter to string
                    String stmt_txt = new String(mStatement[pos]);
                    mLogBook.writeTrace(4,
                                        "DBInterface.executeSQL_impl() stmt_txt = " + stmt_txt);
                    // The first statement that throws ends the loop, unless the error is a -601
                    // that gets ignored: then the run goes on with the next statement.
                    try
                    {
                        stmt.executeUpdate(stmt_txt);
                    }
                    catch (SQLException e)
                    {
                        if (!(mIgnoreSqlCode601 && e.getErrorCode() == -601))
                            throw e;
                        System.out.println("\n*** Warning ***");
                        System.out.println("Message: " + e.getMessage());
                        System.out.println("Database object already exists.");
                        System.out.println("Option to ignore SQL code -601 is active, continue.");
                    }
                    mLogBook.writeTrace(4,"DBInterface.executeSQL_impl(): stmt executed.");

                    pos++;
                } // end while

                stmt.close();
                rc=true;
            }

        catch (SQLException e)
            {

                if (stmt != null)
                    stmt.close();
                SQLException ex = e;
                // Walks the whole chain of exceptions. It starts with a real error, so rc stays
                // false even when a -601 follows in the chain.
                while (ex != null)
                {
                    int sqlerror = ex.getErrorCode();
                    String msg = ex.getMessage();
                    String sqlstate = ex.getSQLState();

                    // -601 means the object already exists. It is only tolerated when Ignore601
                    // was set to yes in the settings.
                    if(mIgnoreSqlCode601 && sqlerror == -601)
                    {
                        System.out.println("\n*** Warning ***");
                        System.out.println("Message: " + msg);
                        System.out.println("Database object already exists.");
                        System.out.println
                        ("Option to ignore SQL code -601 is active, continue.");
                    }
                   
                    else
                    {
                        System.out.println 
                        ("\n*** SQLException caught in method executeSQL_impl() ***");

                        System.out.println ("SQLState: " +
                                            sqlstate);
                        System.out.println ("Message:  " + 
                                            msg);
                        System.out.println ("Error Code:   " + 
                                            sqlerror);
                        rc = false;
                    } // end if

                    ex = ex.getNextException();
                    System.out.println("");
                } // end while
                return(rc);
            } // end catch

        catch (Exception ex)
            {
                ex.printStackTrace();
            } // end catch

        return(rc);
      

    }	// end executeSQL_impl


    /**
     * Executes a SQL statement from mStatement()
     */
    public boolean executeQUERY(StringBuffer stmt)
    throws SQLException
    {
        // One slot is enough here because the query path reads only mStatement[0] and does not
        // look for a null end marker.
        StringBuffer stmts[] = new StringBuffer[1];
        stmts[0] = stmt;
        mStatement = stmts;
        return(executeQUERY_impl(false));
    } // end executeQUERY


    /**
     * Executes a SQL statement from mStatement()
     */
    public boolean executeQUERY(StringBuffer stmts[])
    throws SQLException
    {
        mStatement = stmts;
        return(executeQUERY_impl(false));
    } // end executeQUERY


    /**
     * Executes the SQL statement from mStatement() and writes the result set
     * to  file.
     */
    public boolean executeQUERY()
    throws SQLException
    {
        return(executeQUERY_impl(true));
    } // end executeQUERY


    /**
     * executeQUERY_impl
     */
    private boolean executeQUERY_impl(boolean useFiles)
    {	
            // read the control file
        	String InputFile = mSet.getValue(mPropHdl.INFILE);
        	String OutputFile = mSet.getValue(mPropHdl.OUTFILE);
        	FileWriter out = null;
        	
            Statement stmt;
            ResultSet rs;
            boolean rc = false;
            
        try {
        	
            // get the output file
            // get the control file
            if (useFiles)
            
            {
                // With useFiles the statement list comes from INFILE, so the query must be the
                // first ';'-terminated statement there.
                mStatement = new StringBuffer[100];
                ReadInputFile(InputFile);

                // Any existing output file is deleted and recreated, so each run replaces the
                // earlier results instead of appending.
                File outFile = new File(OutputFile);
                if (outFile.exists())
                    outFile.delete();
                if (!outFile.createNewFile())
                {
                    mLogBook.writeError("Can't create output file: " + OutputFile);
                    throw new IOException();
                } // end if

                out = new FileWriter(outFile);


            } // end if
            
            
            // get a stmt object
            stmt = mCon.createStatement();

            // mStatement[0] must not be null. An empty first statement is reported as "No
            // statement in input file" and leads to false.
            if (mStatement[0].length() > 0)
            {
            
            int pos = 0;
            // convert parameter to string
            String stmt_txt = new String(mStatement[pos]);

            rs = stmt.executeQuery(stmt_txt); 

            // clear result vector
            mResultVector.removeAllElements();

            while(rs.next() )
            {
                if (useFiles)
                    // write result set to output file
                	
                    writeResultSetToFile(rs,out);

                // add result set to vector
                writeResultSetToVector(rs);
    
            
                
            }//fine while
                

            
            if (useFiles)

                out.close();

            stmt.close(); 
            rc=true;
            
            return(rc);
            
            } // fine if
            else
            {	
            	// error case
            	// query statement does not exist
            	mLogBook.writeError("No statement in input file");
            	throw new IOException();
            }
              
        }
        
        catch (SQLException e)
            {

                SQLException ex = e;

                while (ex != null)
                {
                    int sqlerror = ex.getErrorCode();
                    String msg = ex.getMessage();
                    String sqlstate = ex.getSQLState();

                    System.out.println("\n*** SQLException caught in method executeQUERY_impl() ***");

                    System.out.println ("SQLState: " +
                                        sqlstate);
                    System.out.println ("Message:  " + 
                                        msg);
                    System.out.println ("Error Code:   " + 
                                        sqlerror);
                    rc = false;
                    
                    ex = ex.getNextException();
                    System.out.println("");
                } // end while
            return(rc);
            
            } // end catch
        
        catch (IOException ex)
        {
            mLogBook.writeError
            ("IOException caught in method executeQUERY_impl()\n");
            return(false);
        }

        catch (Exception ex) 
        { 
            ex.printStackTrace(); 
            return(false); 
        } // end try/catch
    } // end executeQUERY
    
    
    /**
    * Returns the DB, the TS and the index name of the given LOB table
    */
   public boolean getLOBInformation(String LOBTableName, String[] LOBReturn) 
   throws IOException, SQLException,Exception{
       
	boolean rc = false;
    boolean exist = true;

    // implement query
    StringBuffer Select = 
    	new StringBuffer
    	   ("SELECT DBNAME,TSNAME FROM SYSIBM.SYSTABLES WHERE NAME = '" + escapeLiteral(LOBTableName)  + 
		   	"' AND CREATOR = '" + escapeLiteral(getSchema()) + "' ;");
    
    boolean success = executeQUERY(Select);
    if (!success)                                                               
    {                                                          								 
    	mLogBook.writeError
    	("getLOBInformation(): Cannot get information about " + LOBTableName + " table");
    	throw new Exception();                                                           
    } //end if                                                                          

    if (mResultVector.isEmpty())                                                 //>>>>>>>>> check vector empty    
    {                                                                                   
    	mLogBook.writeInfo("getLOBInformation(): No " + LOBTableName + 
    			" table found for schema: "  + getSchema());
        return(false);                                                              			
    } // end if                                                                 
                         		
    // Only the first row is used; the table name and creator together pick one catalog row.
    String[] Col = (String[])mResultVector.get(0);
    // The catalog values are blank-padded, so they are trimmed before use.
    LOBReturn[0] = Col[0].trim();
    LOBReturn[1] = Col[1].trim();
    
    // check for LOB index
    // implement query
    Select = 
    	new StringBuffer
    		("SELECT NAME FROM SYSIBM.SYSINDEXES WHERE TBNAME = '" + escapeLiteral(LOBTableName) + 
    			"' AND CREATOR = '" + escapeLiteral(getSchema()) + "' ;");
    if (!executeQUERY(Select))                                                               
    {                                                          								 
    	mLogBook.writeError
    	("getLOBInformation(): Cannot get information about " + LOBTableName + " table"); 
    	throw new Exception();                                                           
    } //end if                                                                          
    

    if (mResultVector.isEmpty())                                                 //>>>>>>>>> check vector empty    
    {                                                                 
    	mLogBook.writeInfo("getLOBInformation(): No " + LOBTableName + 
				" index found for schema: "  + getSchema());
    	return(true); 
    } // end if                                                                
                                                                 
    
    // The index name is copied without trimming, unlike the names above.
    String[] Index = (String[])mResultVector.get(0);
    LOBReturn[2] = Index[0];
                                                                
    return true;
   }
    

    /**
     * doesTableExist() tests if a table of the given type exists
     * in the given schema
     */
    public boolean doesTableExist(String schema, String table, char type)
    throws SQLException, IOException
    {
        StringBuffer stmts[] = new StringBuffer[1];

        stmts[0] = new StringBuffer
        ("SELECT * FROM SYSIBM.SYSTABLES WHERE name = '" + escapeLiteral(table) +
         "' AND creator='" + escapeLiteral(schema) + "' AND type = '" + escapeLiteral(type) + "'");

        // A failed query counts as not found, as the vector may still hold an earlier query's rows.
        boolean success = executeQUERY(stmts);

        if (!success || mResultVector.size() == 0)
            return(false);
        else 
            return(true);
    } // end doesTableExist
    

 

    //write result set line by line to file
    public void writeResultSetToFile( ResultSet rs, FileWriter out ) throws SQLException, IOException 
    { 
    	try{
    		String LineSeparator = System.getProperty("line.separator");

    		int numCols = rs.getMetaData().getColumnCount();

            for( int i=1; i<=numCols; i++)
            { 
                if( i > 1 ) out.write("\t");
                // a NULL value is written as an empty field
                String value = rs.getString(i);
                out.write(value == null ? "" : value); 
            }
            //Add a new line 
            out.write(LineSeparator);
    	}
    	catch (IOException ex) {
    		System.out.println("IOException");
    		throw ex;
    	} // end catch
    } // end writeResultSetToFile
   

    
    // write result set line by line to vector
    public void writeResultSetToVector( ResultSet rs ) throws SQLException
    { 
        try
            {
                int numCols = rs.getMetaData().getColumnCount();
                String[] Col = new String[numCols];

                for (int i=0; i<numCols; i++)
                {
                    Col[i] = rs.getString(i + 1);
                } // end for
                mResultVector.addElement(Col);
            } // end try
        catch (SQLException ex)
            {
                mLogBook.writeError("Failed to write result set to vector.");
                throw(ex);
            }// end catch
    } // end writeResultSetToVector

    /**
     * This method executes the StatementText and
     * handles SQLException. It returns false if something goes wrong
     */
    public boolean executeStmtAndHandleSQLException
    (Statement stmtHandle, String StmtText)
    {
        {
            try
                {
                    stmtHandle.executeUpdate(StmtText);
                }

            catch (SQLException e)                                      
                {
                    SQLException ex = e;

                    while (ex != null)
                    {
                        int sqlerror = ex.getErrorCode();
                        String msg = ex.getMessage();
                        String sqlstate = ex.getSQLState();

                        System.out.println 
                        ("\n*** SQLException caught in method executeTablespaceDrop() ***");

                        System.out.println ("SQLState: " +
                                            sqlstate);
                        System.out.println ("Message:  " + 
                                            msg);
                        System.out.println ("Error Code:   " + 
                                            sqlerror);

                        ex = ex.getNextException();
                        System.out.println("");
                    } // end while
                    return(false);
                } // end catch
            catch (Exception ex)
                {
                    System.out.println("Error occurred in executeTablespaceDrop() ");
                    return(false);
                }
        } // end try/catch
     
        return(true);
    } // end executeStmtAndHandleSQLException

    /**
     * Lists every creator in SYSIBM.SYSTABLES except DSNACC, DSNRGCOL and SYSIBM. It counts each
     * one's tables and writes those with more than 3 tables to OUTFILE, one per line, replacing
     * the file. It returns false on any caught error instead of throwing.
     */
    public boolean getSchemasFromSubsystem()
    {
        StringBuffer Select = new StringBuffer();

        try
            {
                int i = 1;

                // Total number of tables so far
                Vector validSchemas = new Vector();
                
                // This holds at most 100 schemas after exclusion. The following loop stops at the
                // first null slot, so the array must keep at least one unused slot as the end
                // marker.
                String[] Schemas = new String[100];

                // Select all the distinct schemas defined in the Subsys for USER tables 
                // Excluding :> DSNACC DSNRGCOL SYSIBM


                Select = 
                    new StringBuffer("SELECT DISTINCT(CREATOR) FROM SYSIBM.SYSTABLES;");

                Statement stmt = mCon.createStatement();
                // Every executeQUERY call replaces mResultVector, so each query's rows must be
                // read before the next query runs.
                boolean success = executeQUERY( Select );

                if (!success )                                                               
                {                                                          								 
                    mLogBook.writeError
                    ("getSchemas(): Error in ExecuteQuery()"); 
                    throw new Exception();                                                           
                } // end if                                                              

                if (mResultVector.isEmpty())
                {                                                                 
                    mLogBook.writeInfo("getSchemas(): nothing returned for " + Select ); 

                    return(true);                                                              
                } // end if      

                // Here we take the vector and add it to a table;
                validSchemas.clear();
                String[] SchemaException = {
                                            "DSNACC",
                                            "DSNRGCOL",
                                            "SYSIBM"                                            
                };
                int j = 0;

                for (i=0;i < mResultVector.size();i++)
                {

                    String[] Col = (String[])mResultVector.get(i);

                    // Creator names come back blank-padded, so they are trimmed before comparing
                    // with the excluded names. The untrimmed value is what gets stored below.
                    String Schema = Col[0].trim();
                    if( Schema.equals(SchemaException[0]) || Schema.equals(SchemaException[1]) || Schema.equals(SchemaException[2]) )
                    {
						// excluded system schema
					}else
                    {	
                    	// This a correct schema
                    	Schemas[j] = Col[0];
                    	j++;
                    } // fine if
                }
                
                
                // Now for each schema there is calculated the number of tables
                for (i=0;Schemas[i] != null;i++)
                {
                    // Schema identified
                    String Schema = Schemas[i];

                    // Then we exec again an Select:
                    Select = 
                        new StringBuffer
                        ("SELECT COUNT(*) FROM SYSIBM.SYSTABLES WHERE CREATOR = '" + escapeLiteral(Schema) +"';");

                    // Exec a query
                    success = executeQUERY( Select );

                    if (!success )                                                               
                    {                                                          								 
                        mLogBook.writeError
                        ("getSchemas(): Error in ExecuteQuery()"); 
                        throw new Exception();                                                           
                    } // end if                                                              

                    if (mResultVector.isEmpty())
                    {                                                                 
                        mLogBook.writeInfo("getSchemas(): nothing returned for " + Select ); 
                    } // end if 

                    // Take the count                     
                    // If the count query returned no rows, this get(0) throws and the method
                    // returns false.
                    String[] Col = (String[])mResultVector.get(0);

                    String count = Col[0];
                    // Here we write out the schema 
                    System.out.println("Schema: "+ Schema +" Count: "+ count);

                    // if the number of tables is greater then 3 than it is a valid schema
                    Integer noOfTables =  new Integer(count);
                    // Only schemas with 4 or more tables count as valid; a schema with exactly 3
                    // is left out. A count that is not a number would throw and end in false.
                    if (noOfTables>3)
                    {
                        validSchemas.add(Schemas[i]);
                    }                   
                }
                // Terminate the stmt object
                stmt.close();

                // get the output file
                String OutputFile = mSet.getValue(mPropHdl.OUTFILE);

                FileWriter out = null;


                String LineSeparator = System.getProperty("line.separator");

                File outFile = new File(OutputFile);
                if (outFile.exists())
                    outFile.delete();
                if (!outFile.createNewFile())
                {
                    mLogBook.writeError("Can't create output file: " + OutputFile);
                    throw new IOException();
                } // end if

                out = new FileWriter(outFile);


                // Only the valid schemas reach the file; the per-schema counts go to stdout only.
                for (i=0;i<validSchemas.size(); i++)                      
                {
                    // Just in order to write in file
                    out.write(validSchemas.get(i) + LineSeparator);  
                }

                out.close();

                return(true);	
            } // end try

        catch (SQLException e)
            {
                SQLException ex = e;
                while (ex != null)
                {
                    int sqlerror = ex.getErrorCode();
                    String msg = ex.getMessage();
                    String sqlstate = ex.getSQLState();

                    System.out.println
                    ("\n*** SQLException caught in method selectAndCreateDropStmts() ***");

                    System.out.println ("SQLState: " +
                                        sqlstate);
                    System.out.println ("Message:  " + 
                                        msg);
                    System.out.println ("Error Code:   " + 
                                        sqlerror);
                    ex = ex.getNextException();
                    System.out.println("");
                } // end while
                return(false);
            } // end catch
        catch (IOException ex)
            {
                System.out.println
                ("\n*** IOException caught in method selectAndCreateDropStmts() ***");
                return(false);
            } // end catch
        catch (Exception ex)
            {
                System.out.println("Error occurred in selectAndCreateDropStmts() ");
                return(false);
            } // end catch

    } // end getSchemasFromSubsystem
    
    
    /**
     * testStoredProcedures() tests if all required stored procedures are installed.
     * returns - true if successful
     * returns - false if unsuccessful
     */

    public boolean testStoredProcedures() throws IOException, SQLException
    {
        boolean rc = true;

        // get meta data handle
        DatabaseMetaData dma = mCon.getMetaData();

        try
            {
                // invoke metadata.supportsStoredProcedures() ..
                dma.supportsStoredProcedures();
               
                
                // invoke metadata.getMaxStatements() ..
                int maxStatements = dma.getMaxStatements();
                
                // invoke metadata.getColumns() ..
                ResultSet rs = dma.getColumns(null, "SYSIBM", "SYSDUMMY1", null);
            
               
                                              
                while (rs.next())
                {
                    String ColName = rs.getString("COLUMN_NAME");
                }
                rs.close();

                // invoke metadata.getCatalogs() ..
                rs = dma.getCatalogs();
                rs.close();

                System.out.println();
                System.out.println("Info: Check of stored procedures ended successfully.");
            } // end try
        catch (SQLException e)
            {
                SQLException ex = e;

                System.out.println
                ("\n*** SQLException caught in method testStoredProcedures() ***\n");

                while (ex != null)
                {
                    System.out.println ("SQLState: " + ex.getSQLState ());
                    System.out.println ("Message:  " + ex.getMessage());
                    System.out.println ("Error Code:   " + ex.getErrorCode() );
                    ex = ex.getNextException ();
                    System.out.println("");
                } // end while

                System.out.println
                ("ERROR: Can't continue. Check if the required stored procedures are installed on the server. Contact your DBA." );
                System.out.println("       Make sure that the DB2 ZPARMS are set correctly at bind time of stored procedure: DESCSTAT=YES, EXTSEC=YES");
                rc = false;
            } // end catch
        return(rc);
    } // end testStoredProcedures

    /**
     * doubles single quotes so the value can be placed inside an SQL string literal
     */
    private static String escapeLiteral(Object value)
    {
        return String.valueOf(value).replace("'", "''");
    } // end escapeLiteral

    
} // end class DBInterface
