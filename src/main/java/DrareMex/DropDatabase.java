/*
 * Drops the DB2 objects created under the connection's schema, except those on the exclusion
 * lists: tablespaces first, then databases, storage groups, and finally the remaining tables,
 * indexes and views. main reads an optional exception list into the connection's exclusion
 * vectors. selectAndCreateDropStmts turns catalog rows into DROP statements in the shared
 * mDropStatement vector, and tablespace drops are split round-robin over per-thread vectors. Each
 * worker thread uses its own connection and log file, and all non-LOB tablespace workers finish
 * before any LOB worker starts. Each statement is written to a log file before it runs; in test
 * execution mode it is only written.
 */
package DrareMex;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Each instance is one worker that drops the tablespace statements in its own vector. The static
 * members hold the state shared by main and all workers.
 */
public class DropDatabase extends Thread {
	
	String           Name;
	/**
	 * Position of this worker in its thread array; used only to build its log file suffix.
	 */
	int				 threadArrayIndex;
	/**
	 * Statements this worker executes: one vector of nonLOBthreadArray or LOBthreadArray, filled
	 * round-robin by createTablespaceDrop.
	 */
	Vector           threadVector;
	/**
	 * Log file prefix; the two-digit index is appended, e.g. index 3 gives the prefix plus "03".
	 */
	String			 logFileName;
	/**
	 * Handed to DBInterface so the worker builds its connection the way main does; main passes an
	 * empty string when it got no argument.
	 */
	String			 db2radmPath;
	
	/**
	 * Drop types that select the catalog query, DROP keyword and exception vector in
	 * selectAndCreateDropStmts. TABLESPACE and LOBTABLESPACE also decide which thread array
	 * createTablespaceDrop fills.
	 */
	private final static int TABLE = 0;
	private final static int TABLESPACE = 1;
	private final static int LOBTABLESPACE = 2;
	private final static int DATABASE = 3;
	private final static int STOGROUP = 4;
	private final static int INDEX = 5;
	private final static int VIEW = 6;
	
	/**
	 * One vector of drop statements per worker, built by createTablespaceDrop and read by main
	 * when it starts the workers.
	 */
	private static Vector[] nonLOBthreadArray;
	private static Vector[] LOBthreadArray;
	/**
	 * Worker counts from getNumberOfDropThreads. They keep their initial 0 when no tablespaces of
	 * that kind were found, so main starts no workers of that kind.
	 */
	private static int nonLOBthreads;
	private static int LOBthreads;
	/**
	 * Scratch list that each selectAndCreateDropStmts call clears and refills; callers must use it
	 * before the next call. main creates it, so it must exist before any create method runs.
	 */
	private static Vector mDropStatement;	
	/**
	 * Shared by main and all workers; main sets it from the connection before any thread starts.
	 */
	private static LogWriter mLogBook; 
   
	/**
	* Simple constructor to name the thread
	*/   
	public DropDatabase(String threadName,int arrayIndex, Vector vector, String logFile, String path) {
		// setName runs before getName so that Name holds the given name, e.g. "tblspacedrop_03".
		setName(threadName);
		Name				= getName(); 
		threadArrayIndex	= arrayIndex;
		threadVector		= vector;
		logFileName			= logFile;
		db2radmPath			= path;
	}
	
	/**
	*  When an object implementing interface <code>Runnable</code> is used to create a thread, starting
	*  the thread causes the object's <code>run</code> method is called.
	*/
	public void run() {
	  // Each worker opens its own connection rather than sharing main's, so drops on different
	  // threads run in separate units of work; the SQL ID is set to the schema just as in main.
	  DBInterface CurrentConnection = new DBInterface(db2radmPath);
      try {         
		CurrentConnection.connect(false);
		CurrentConnection.getDriverInfo(); 		
		CurrentConnection.setCurrentSqlID(CurrentConnection.getSchema()) ;
		
		mLogBook.writeInfo("ExecuteTablespaceDrop(): thread "+getName()+" started.");
		    						
		// A false result becomes an exception so that commit and disconnect are skipped and the
		// error line is logged instead.
		if (executeTablespaceDrop(CurrentConnection,threadArrayIndex,threadVector,logFileName) == false) {
			throw(new Exception());
		}
		CurrentConnection.commit();
		CurrentConnection.disconnect();
		mLogBook.writeInfo("ExecuteTablespaceDrop(): thread "+getName()+" ended.");
	  } 
	  catch (Exception ex) { 
	  	// An error ends only this worker. main only checks whether the thread is still alive, so
	  	// it goes on with the next phase regardless.
	  	ex.printStackTrace();
	    System.out.println();
	    mLogBook.writeError("ExecuteTablespaceDrop(): thread "+getName()+" ended with error(s): rc = -1");
      }      
	}

	/**
	* Writes the drop statements of one thread to its log file and executes them, retrying a failed statement once
	* 
	@param DBInterface CurrentConnection, int threadArrayIndex, Vector threadVector, String logFile
    @return boolean true, false 
	*/	
	private static boolean executeTablespaceDrop(DBInterface CurrentConnection, int threadArrayIndex, Vector threadVector, String logFile) {
		try {	
			// Per-worker log name, e.g. the prefix "<output>tblspacedrop.log_" with index 4 gives
			// "<output>tblspacedrop.log_04".
			String FileName = new String(logFile+getThreadPostfix(threadArrayIndex));			
			String LineSeparator = System.getProperty("line.separator");
			Statement stmt = CurrentConnection.mCon.createStatement();
			FileWriter out = null;
			File outFile = new File(FileName);
			// An earlier log of the same name is removed so that the file lists only this run;
			// createNewFile returning false then means the file could not be created.
			if (outFile.exists()) outFile.delete();
			if (outFile.createNewFile() == false) {
				mLogBook.writeError("Error creating file: "+FileName);
				throw(new Exception());	
			}
			out = new FileWriter(outFile);		
			for (int pos = 0; pos < threadVector.size(); pos++) {
				String stmt_txt = new String(threadVector.get(pos).toString());
				if (stmt_txt != null ) {
					// Each statement is logged before it runs, so a failed drop is the last line
					// written. The flush after every statement keeps the file current if the
					// thread dies.
					out.write(stmt_txt+LineSeparator);
					// In test execution mode statements are only logged: nothing is executed or
					// committed.
					if ( CurrentConnection.TestExecutionMode == false ) {
						// executeStmtAndHandleSQLException reports failure as false instead of
						// throwing, so a failing drop does not end the loop. It is retried once,
						// marked "---RETRY---" in the log, and a second failure is passed over.
						if (CurrentConnection.executeStmtAndHandleSQLException(stmt, stmt_txt) == false) { 
							out.write(stmt_txt+"---RETRY---"+LineSeparator);
							if (CurrentConnection.executeStmtAndHandleSQLException(stmt, stmt_txt) == true) {
								// Each successful drop is committed at once, so earlier drops stay
								// done if a later statement on this connection fails.
								stmt.executeUpdate("COMMIT ;");
							}
						}
						else {
							stmt.executeUpdate("COMMIT ;");
						}
					}
					out.flush();
				}
			}
			out.close();
			stmt.close();
		}	
		catch (SQLException ex) {
			// Walks the chain of SQLExceptions so that every linked error is printed, not only the
			// first.
			do { 
				int sqlerror = ex.getErrorCode();  // Get error code
				String msg = ex.getMessage(); 		// Get the message
				String sqlstate = ex.getSQLState();  // Get SQLSTATE
				System.out.println("\n*** SQLException caught in method executeTablespaceDrop() ***");
				System.out.println("SQLState: " + sqlstate);
				System.out.println("Message:  " + msg);
				System.out.println("Error Code:   " + sqlerror);
				ex = ex.getNextException();
				System.out.println("");
			} while (ex != null); 
			return(false);
		}
		catch (IOException ex) {
			System.out.println("IOException");
			return(false);
		}
	    catch (Exception ex) { 	    	
			System.out.println("Error occurred in executeTablespaceDrop() ");
			return(false);	   	
		} 
		return(true);
	}	

	/**
	* Select all existing tablespaces and creates the drop statements for the tablespaces
    *
    @param DBInterface CurrentConnection, boolean IMIG, boolean LOB (distributes the statements over the thread arrays)
    @return boolean true, false 
	*/	
	private static boolean createTablespaceDrop(DBInterface CurrentConnection, boolean IMIG , boolean LOB) {
		
		int droptype;
		int threads = 0;
		
		try {			
			// droptype picks both the catalog query and the thread array to fill.
			if (LOB == true) { droptype = LOBTABLESPACE;}  
			else			 { droptype = TABLESPACE  ;}
			if (selectAndCreateDropStmts(CurrentConnection,droptype, IMIG) == false) throw(new Exception());
			// Returning here leaves the thread count unset, so it keeps its initial 0 and main
			// starts no workers of this kind.
			if  (mDropStatement.isEmpty()) {
					mLogBook.writeInfo("createTablespaceDrop(): no tablespaces found to drop");
					return (true);
			}	
			if  (droptype == TABLESPACE ) {
			    // The statement count decides how many workers are used; see
			    // getNumberOfDropThreads.
			    nonLOBthreads = getNumberOfDropThreads(mDropStatement.size());			
				// Array of vectors
				nonLOBthreadArray = new Vector[nonLOBthreads];
				for (threads=0; threads < nonLOBthreads;threads++) {
				    nonLOBthreadArray[threads] = new Vector();
				}
				threads=0;
				// Round-robin spread: statement pos goes to vector pos mod count. For example, 5
				// statements over 2 threads give thread 0 the 1st, 3rd and 5th and thread 1 the
				// 2nd and 4th. Within each vector the NTABLES order of the query is kept.
				for (int pos = 0; pos < mDropStatement.size(); pos++) {
					// Each statement goes into the worker's own vector, so the later clear of
					// mDropStatement by the LOB pass does not touch it.
					StringBuffer stmt = new StringBuffer(mDropStatement.get(pos).toString());
					nonLOBthreadArray[threads].add(stmt);
					threads++;
					if (threads == nonLOBthreads) threads = 0;
				}
				return(true);	
			}
			else {
			    // Same count and round-robin spread as the non-LOB branch, into the LOB array.
			    LOBthreads = getNumberOfDropThreads(mDropStatement.size());			
				// Array of vectors
				LOBthreadArray = new Vector[LOBthreads];
				for (threads=0; threads < LOBthreads;threads++) {
				    LOBthreadArray[threads] = new Vector();
				}
				threads=0;
				for (int pos = 0; pos < mDropStatement.size(); pos++) {
					StringBuffer stmt = new StringBuffer(mDropStatement.get(pos).toString());
					LOBthreadArray[threads].add(stmt);
					threads++;
					if (threads == LOBthreads) threads = 0;
				}
				return(true);
			}			
		}
		catch (SQLException ex) {
			do { 
				int sqlerror = ex.getErrorCode(); //Get error code
				String msg = ex.getMessage(); 		//Get the message
				String sqlstate = ex.getSQLState();  // Get SQLSTATE
				System.out.println("\n*** SQLException caught in method createTablespaceDrop() ***");
				System.out.println("SQLState: " + sqlstate);
				System.out.println("Message:  " + msg);
				System.out.println("Error Code:   " + sqlerror);
				ex = ex.getNextException();
				System.out.println("");
			} while (ex != null);
			return(false);
		} 
		catch (IOException ex) {
			System.out.println("\n*** IOException caught in method createTablespaceDrop() ***");
			return (false);
		} 
		catch (Exception ex ) {
			System.out.println("Error occurred in createTablespaceDrop() ");
			return (false);
		}
    }

	/**
	 * Runs on main's connection after all tablespace workers have ended. It builds DROP DATABASE
	 * statements for the schema's databases not in mExceptionDatabase, logs each one to
	 * "databasedrop.log" under the output name and executes them one by one.
	 */
	private static boolean createDatabaseDrop(DBInterface CurrentConnection, boolean IMIG) {
		int droptype;
		try {
			String FileName = new String(CurrentConnection.getOutputFileName()+"databasedrop.log");			
			String LineSeparator       = System.getProperty("line.separator");
			
			droptype = DATABASE;
			if (selectAndCreateDropStmts(CurrentConnection,droptype, IMIG) == false) throw(new Exception());
		    
		    // The log file is not created when there is nothing to drop.
		    if  (mDropStatement.isEmpty()) {
		    	mLogBook.writeInfo("createDatabaseDrop(): no databases found to drop");
		    	return (true);
		    }

			Statement stmt = CurrentConnection.mCon.createStatement();
			
			FileWriter out = null;
			File outFile = new File(FileName);
			
			if (outFile.exists()) outFile.delete();
			if (outFile.createNewFile() == false) {
				mLogBook.writeError("Error creating file: "+FileName);
				throw(new Exception());	
			}
			
			out = new FileWriter(outFile);	
						
			for (int pos = 0; pos < mDropStatement.size(); pos ++) {
				String stmt_txt = new String(mDropStatement.get(pos).toString());				
				out.write(stmt_txt+LineSeparator);
				
				if ( CurrentConnection.TestExecutionMode == false ) {
					// Executed directly, so the first failing drop throws SQLException, ends the
					// loop and makes the method return false, which aborts main.
					stmt.executeUpdate(stmt_txt); 
				}
				// COMMIT is sent even in test execution mode, where no drop ran.
				stmt.executeUpdate("COMMIT;");
				out.flush();
			}
			out.close();
			stmt.close();
			mLogBook.writeInfo("Finished DROP DATABASE.");
		}
		catch (SQLException ex) {
		    do { 
				int sqlerror = ex.getErrorCode();  // Get error code
				String msg = ex.getMessage(); 		// Get the message
				String sqlstate = ex.getSQLState(); // Get SQLSTATE
				System.out.println("\n*** SQLException caught in method createDatabaseDrop() ***");
				System.out.println("SQLState: "   + sqlstate);
				System.out.println("Message:  "   + msg);
				System.out.println("Error Code:   " + sqlerror);
				ex = ex.getNextException();
				System.out.println("");
		    } while (ex != null); 
		    return(false);
		}
		catch (IOException ex) {
			System.out.println("\n*** IOException caught in method createDatabaseDrop() ***");
			return (false);
		}
	    catch (Exception ex) { 
				System.out.println("Error occurred in createDatabaseDrop() ");
				return (false);
		}
		return(true);
	}	
	
	/**
	 * main calls this only when no exception list was read. No exception vector applies to storage
	 * groups, so every one found for the schema is dropped.
	 */
	private static boolean createStogroupDrop(DBInterface CurrentConnection) {
		int droptype;
		try {
			String FileName = new String(CurrentConnection.getOutputFileName()+"stogroupdrop.log");			
			String LineSeparator       = System.getProperty("line.separator");
			
			droptype = STOGROUP;			
			boolean IMIG =  false;
			
			if (selectAndCreateDropStmts(CurrentConnection,droptype, IMIG) == false) throw(new Exception());
			
			if  (mDropStatement.isEmpty()) {
					mLogBook.writeInfo("createStogroupDrop(): no storage groups found to drop");
					return(true);
			}
			
			Statement stmt = CurrentConnection.mCon.createStatement();
			
			FileWriter out = null;
			File outFile = new File(FileName);
			
			if (outFile.exists()) outFile.delete();
			if (outFile.createNewFile() == false) {
				mLogBook.writeError("Error creating file: "+FileName);
				throw(new Exception());	
			}
			
			out = new FileWriter(outFile);	
			mLogBook.writeInfo("Drop Database: drop the storage groups.");
			for (int pos = 0; pos < mDropStatement.size(); pos ++) {
				String stmt_txt = mDropStatement.get(pos).toString();
				out.write(stmt_txt+LineSeparator);
				if ( CurrentConnection.TestExecutionMode == false ) {
					// As with databases, a failing drop throws and stops the remaining storage
					// group drops.
					stmt.executeUpdate(stmt_txt); 
				}
				stmt.executeUpdate("COMMIT;");
				out.flush();
			}
			out.close();
			stmt.close();	
			mLogBook.writeInfo("Finished DROP STOGROUP.");
		}
		catch (SQLException ex) {
			do { 
				int sqlerror = ex.getErrorCode();  // Get error code
				String msg = ex.getMessage(); 		// Get the message
				String sqlstate = ex.getSQLState(); // Get SQLSTATE
				System.out.println("\n*** SQLException caught in method createStogroupDrop() ***");
				System.out.println("SQLState: "   + sqlstate);
				System.out.println("Message:  "   + msg);
				System.out.println("Error Code:   " + sqlerror);
				ex = ex.getNextException();
				System.out.println("");
			} while (ex != null); 
			return(false);
		}
		catch (IOException ex) {
			System.out.println("\n*** IOException caught in method createStogroupDrop() ***");
			return(false);
		}
	    catch (Exception ex) { 
				System.out.println("Error occurred in createStogroupDrop() ");
				return(false);
		}
		return(true);
	}	
		
	/**
	* Drops the remaining objects (tables, indexes and views) of the schema
	*
	*/	
	private static boolean cleanupDBObjects(DBInterface CurrentConnection, boolean IMIG) {
		int droptype ;
		
		try {
		    // The three phases share this log file and one statement, in the order tables,
		    // indexes, views.
		    String FileName = new String(CurrentConnection.getOutputFileName()+"cleanupdbojects.log");			
			String LineSeparator       = System.getProperty("line.separator");
			
			FileWriter out = null;
			File outFile = new File(FileName);
			
			if (outFile.exists()) outFile.delete();
			if (outFile.createNewFile() == false) {
				mLogBook.writeError("Error creating file: "+FileName);
				throw(new Exception());	
			}
			
			out = new FileWriter(outFile);	
			
			Statement stmt = CurrentConnection.mCon.createStatement();
		
			// Each phase refills mDropStatement, so its loop must finish before the next select;
			// an empty result leaves the list cleared and the loop does nothing.
			droptype = TABLE;			
			if (selectAndCreateDropStmts(CurrentConnection,droptype, IMIG) == false) throw(new Exception());
			mLogBook.writeInfo("cleanupDBObjects(): drop tables");
			
			for (int pos = 0; pos < mDropStatement.size(); pos ++) {
				String stmt_txt = new String(mDropStatement.get(pos).toString());
				out.write(stmt_txt+LineSeparator);
				if ( CurrentConnection.TestExecutionMode == false ) {
					// A failing drop throws, skips the remaining phases and makes the method
					// return false.
					stmt.executeUpdate(stmt_txt); 
				}
				stmt.executeUpdate("COMMIT ;");
				out.flush();
			}
			
			droptype = INDEX;
			if (selectAndCreateDropStmts(CurrentConnection,droptype, IMIG) == false) throw(new Exception());
			mLogBook.writeInfo("cleanupDBObjects(): drop indexes");
			
			for (int pos = 0; pos < mDropStatement.size(); pos ++) {
				String stmt_txt = new String(mDropStatement.get(pos).toString());
				out.write(stmt_txt+LineSeparator);
				if ( CurrentConnection.TestExecutionMode == false ) {
					stmt.executeUpdate(stmt_txt);
				}
				stmt.executeUpdate("COMMIT ;"); 
				out.flush();
			}
			// Views have no exception vector, so every view of the schema that is found is
			// dropped.
			droptype = VIEW;
			if (selectAndCreateDropStmts(CurrentConnection,droptype, IMIG) == false) throw(new Exception());
			mLogBook.writeInfo("cleanupDBObjects(): drop views");
			for (int pos = 0; pos < mDropStatement.size(); pos ++) {
				String stmt_txt = new String(mDropStatement.get(pos).toString());
				out.write(stmt_txt+LineSeparator);
				if ( CurrentConnection.TestExecutionMode == false ) {
					stmt.executeUpdate(stmt_txt);
				}
				stmt.executeUpdate("COMMIT ;"); 
				out.flush();
			}
			
			out.close();
			stmt.close();
		}
		catch (SQLException ex) {
			do { 
			   int sqlerror = ex.getErrorCode();  // Get error code
			   String msg = ex.getMessage(); 		// Get the message
			   String sqlstate = ex.getSQLState();  // Get SQLSTATE
			   System.out.println("\n*** SQLException caught in method cleanupDBObjects() ***");
				System.out.println("SQLState: " + sqlstate);
				System.out.println("Message:  " + msg);
				System.out.println("Error Code:   " + sqlerror);
				ex = ex.getNextException();
				System.out.println("");
					
			} while (ex != null); 
			return(false);
		} 
		catch (IOException ex) {
			System.out.println("\n*** IOException caught in method cleanupDBObjects() ***");
			return(false);
		}
	   	catch (Exception ex ) {
	   		System.out.println("Error occurred in cleanupDBObjects() ");
			return (false);
	   	}
	   	// Reached only when all three phases finished without an exception.
	   	mLogBook.writeInfo("Finished cleanupDBObjects().");
	   	return(true);
	}

	/**
	 * Pads the number to two digits so that file and thread names sort in order: 3 gives "03" and
	 * 12 gives "12".
	 */
	private static String getThreadPostfix(int threadNumber) throws Exception {
		String Str = "";
		if (threadNumber < 10) {
			Str = "0";
		}
		Str = Str+threadNumber;
		return(Str);		
	}	
	
	
	/**
	* Selects the objects of the given type from the catalog and creates the drop statements (fills mDropStatement),
	* skipping the objects in the exception list
	*
	@param DBInterface CurrentConnection, int dropType, boolean IMIG
    @return boolean true, false
	*/	
	private static boolean selectAndCreateDropStmts(DBInterface CurrentConnection, int dropType, boolean IMIG) {
		StringBuffer Select = new StringBuffer();
		String SelectTable = new String("SELECT NAME FROM SYSIBM.SYSTABLES WHERE CREATOR = '");
		String SelectTablespace = "SELECT NAME,DBNAME FROM SYSIBM.SYSTABLESPACE WHERE CREATOR = '";		
		String SelectDatabase = new String("SELECT NAME FROM SYSIBM.SYSDATABASE WHERE CREATOR = '");
		String SelectLOBTablespace = "SELECT NAME,DBNAME FROM SYSIBM.SYSTABLESPACE WHERE CREATOR = '";
		String SelectStogroup = new String("SELECT NAME FROM SYSIBM.SYSSTOGROUP WHERE CREATOR = '");
		String SelectIndex = new String("SELECT NAME FROM SYSIBM.SYSINDEXES WHERE CREATOR = '");
		String SelectView = new String("SELECT NAME FROM SYSIBM.SYSTABLES WHERE CREATOR = '");
		
		try {

			int i = 1;
			// Stays empty for STOGROUP and VIEW, which assign no exception vector, so nothing of
			// those types is skipped.
			Vector ExceptionVector = new Vector();
			// The schema is pasted into the query text as the CREATOR value.
			String Schema = CurrentConnection.getSchema();
			String DropStmt = new String();
			
			// Cleared first, so after the call the vector holds only this call's statements.
			mDropStatement.clear();
			
			switch (dropType) {
				case TABLE:
					Select = new StringBuffer(SelectTable+Schema+"' AND TYPE = 'T' ;");
					DropStmt = "DROP TABLE ";
					ExceptionVector = CurrentConnection.mExceptionTable;
					mLogBook.writeInfo("selectAndCreateDropStmts(): select tables.");
					break;
				case TABLESPACE:
					// TYPE 'O' separates LOB tablespaces from the rest. Both tablespace queries
					// sort by NTABLES ascending, so tablespaces holding fewer tables come first.
					Select = new StringBuffer(SelectTablespace+Schema+"' AND TYPE <> 'O' ORDER BY NTABLES;");
					DropStmt = "DROP TABLESPACE  ";
					ExceptionVector = CurrentConnection.mExceptionTablespace;
					mLogBook.writeInfo("selectAndCreateDropStmts(): select tablespaces (non LOB).");
					break;
				case LOBTABLESPACE:
				    Select = new StringBuffer(SelectLOBTablespace+Schema+"' AND TYPE = 'O' ORDER BY NTABLES;");
					DropStmt = "DROP TABLESPACE  ";
					ExceptionVector = CurrentConnection.mExceptionTablespace;
					mLogBook.writeInfo("selectAndCreateDropStmts(): select tablespaces (LOB).");
					break;
				case DATABASE:
					Select = new StringBuffer(SelectDatabase+Schema+"' ;");
					DropStmt = "DROP DATABASE ";
					ExceptionVector = CurrentConnection.mExceptionDatabase;
					mLogBook.writeInfo("selectAndCreateDropStmts(): select databases.");
					break;
				case STOGROUP:
					Select = new StringBuffer(SelectStogroup+Schema+"' ;");
					DropStmt = "DROP STOGROUP ";
					mLogBook.writeInfo("selectAndCreateDropStmts(): select storage groups.");
					break;
				case INDEX:
					Select = new StringBuffer(SelectIndex+Schema+"' ;");					
					DropStmt = "DROP INDEX ";
					ExceptionVector = CurrentConnection.mExceptionIndex;
					mLogBook.writeInfo("selectAndCreateDropStmts(): select indexes.");
					break;
				case VIEW:
					Select = new StringBuffer(SelectView+Schema+"'"+" AND TYPE = 'V' ;");							 
					DropStmt = "DROP VIEW ";
					mLogBook.writeInfo("selectAndCreateDropStmts(): select views.");
					break;
			}
			
			Statement stmt = CurrentConnection.mCon.createStatement();
				
			// executeQUERY leaves the rows in mResultVector as String arrays with columns in
			// SELECT order. A false return is raised as an exception so the caller gets false.
			boolean success = CurrentConnection.executeQUERY(Select);
			if (success == false) {
				mLogBook.writeError("selectAndCreateDropStmts(): Error in ExecuteQuery()");
				throw(new Exception());
			}			
			// Nothing found counts as success; mDropStatement is already empty.
			if (CurrentConnection.mResultVector.isEmpty()) {
				mLogBook.writeInfo("SelectAndCreateDropStmts(): nothing returned for "+Select);
				return (true);
			}
			
			mLogBook.writeInfo("selectAndCreateDropStmts(): create the drop statements.");
				
			for (i = 0; i <  CurrentConnection.mResultVector.size(); i++) {
								
				String[] Col = (String[]) CurrentConnection.mResultVector.get(i);

				String dropElement;    

				if (	   (dropType == TABLESPACE    ) 
						|| (dropType == LOBTABLESPACE)
														) {
					// Tablespaces are named as DBNAME.NAME, the same form used in
					// mExceptionTablespace. Other objects are quoted in the statement and compared
					// unquoted, the form of the exception entries.
					dropElement = Col[1].trim() + "." + Col[0].trim();
				}
				else {
					// A table row "T1  " becomes "\"T1\"", giving DROP TABLE "T1" ;. A tablespace
					// row {"TS1 ","DB1 "} gives DROP TABLESPACE  DB1.TS1 ;.
					dropElement = "\""+Col[0].trim()+"\"";
				}
				
				boolean skip = false;
				
				// Quotes are stripped for the lookup, so "\"T1\"" is matched against the plain
				// entry T1. Vector.contains uses equals, so the match is exact and case-sensitive.
				if (ExceptionVector.contains(dropElement.replace("\"", ""))) {
					skip = true;
					mLogBook.writeInfo("selectAndCreateDropStmts(): Don't drop element: "+dropElement);	
					}
				if (skip == false){
					mDropStatement.add(DropStmt+dropElement+" ;");					
				}
			}
			stmt.close();
			return(true);
		}
		catch (SQLException ex) {
		    do { 
				int sqlerror = ex.getErrorCode(); //Get error code
				String msg = ex.getMessage(); //Get the message
				String sqlstate = ex.getSQLState();  // Get SQLSTATE
				System.out.println("\n*** SQLException caught in method selectAndCreateDropStmts() ***");
				System.out.println("SQLState: " + sqlstate);
				System.out.println("Message:  " + msg);
				System.out.println("Error Code:   " + sqlerror);
				ex = ex.getNextException();
				System.out.println("");
		    } while (ex != null ); 
		    return(false);
		}  
		catch (IOException ex) {
			System.out.println("\n*** IOException caught in method selectAndCreateDropStmts() ***");
			return (false);
		}
		catch (Exception ex) { 
			System.out.println("Error occurred in selectAndCreateDropStmts() ");
			return (false);
		}		
	}
	
	
	/**
	 * Starts from 10 workers at n/10+1 statements each. If that is under 500, it removes workers
	 * while each would get fewer than 20, stopping at 1. For 50 statements, 10 down to 3 workers
	 * give 6 to 17 each and 2 give 26, so 2 are used. 250 gives 26 at once, so 10; 1 gives 1; 0
	 * gives 0.
	 */
	private static int getNumberOfDropThreads(int tblspacesToDrop) throws SQLException, IOException {
       
		int minTblspaces = 		20;
		int maxTblspacesPerThread = 500;
		int numberOfThreads = 		10;
		int Tblspaces = 			0; 
		
		if (tblspacesToDrop > 0) {
			Tblspaces = tblspacesToDrop / numberOfThreads + 1 ;
			if (Tblspaces < maxTblspacesPerThread) {
				while ((Tblspaces < minTblspaces) && (numberOfThreads > 1 )) {
					numberOfThreads--;
					Tblspaces = tblspacesToDrop / numberOfThreads + 1 ;
				}
			}
			return(numberOfThreads);
		}
		return(0);
	}
		
	/**
	 * Returns true only when an exception list path was given; main then keeps storage groups.
	 */
	private static boolean ReadExceptionList(DBInterface CurrentConnection) throws SQLException, IOException, Exception {

		String ExceptionList = CurrentConnection.getExceptionList();
		boolean LOBexist = false;
		
		// Fresh vectors replace any earlier ones, so no entries carry over from a previous call.
		CurrentConnection.mExceptionTable = new Vector();
		CurrentConnection.mExceptionDatabase = new Vector();
		CurrentConnection.mExceptionTablespace = new Vector();
		CurrentConnection.mExceptionIndex = new Vector();
				
		// Get database, tablespace and index of the LOB tables
		String LOBValues[] = new String[3];
		// getLOBInformation fills the array with the named table's database, tablespace and index,
		// in the order used below. When it is found, that table and its objects are kept out of
		// the table, tablespace, database and index drops.
		if (CurrentConnection.getLOBInformation("#LOB",LOBValues)) {
			CurrentConnection.mExceptionTable.add("#LOB");
			CurrentConnection.mExceptionTablespace.add(LOBValues[0]+"."+LOBValues[1]);
			CurrentConnection.mExceptionDatabase.add(LOBValues[0]);
			CurrentConnection.mExceptionIndex.add(LOBValues[2]);
			LOBexist = true;
		}
		String LOBUValues[] = new String[3];
		if (CurrentConnection.getLOBInformation("#LOBU",LOBUValues)) {
			CurrentConnection.mExceptionTable.add("#LOBU");
			CurrentConnection.mExceptionTablespace.add(LOBUValues[0]+"."+LOBUValues[1]);
			CurrentConnection.mExceptionDatabase.add(LOBUValues[0]);
			CurrentConnection.mExceptionIndex.add(LOBUValues[2]);
			LOBexist = true;
		}
				
		// An empty path means no list: the method returns false and main leaves IMIG false, but
		// the LOB entries added above still apply.
		if (!"".equals(ExceptionList)) {
			FileReader in = new FileReader(ExceptionList);
			int c;
			StringBuffer st_buffer = new StringBuffer(20);
			int pos = 0;			
			
			// Table names are separated by ';', blanks and line breaks are ignored
			while ((c = in.read()) != -1) {
        		if (c == ';') {
					// Stored as a String, the form that the contains checks compare against.
					CurrentConnection.mExceptionTable.add(st_buffer.toString());
					st_buffer = new StringBuffer(20);
				}
        		else if ((c != '\n') && (c != ' ') && (c != '\r')) {
        			st_buffer.append((char) c);
				}
			} 
			in.close();
			
			// Get tablespace and database names from ExceptionTable.
			for (pos = 0; pos < CurrentConnection.mExceptionTable.size(); pos++) {
				 String TableName = new String(CurrentConnection.mExceptionTable.get(pos).toString());
                 if (!TableName.trim().equals("#LOB")){			
					String stmt_txt = new String("SELECT TSNAME,DBNAME FROM SYSIBM.SYSTABLES WHERE NAME = ?"
														+"  AND CREATOR = ?"
														+" ;");
					PreparedStatement stmt = CurrentConnection.mCon.prepareStatement(stmt_txt);
					stmt.setString(1, TableName);
					stmt.setString(2, CurrentConnection.getSchema());
					ResultSet rs = stmt.executeQuery();
					int numCols = rs.getMetaData().getColumnCount();
					while (rs.next()){
						String[] Col = new String[numCols];
						for (int j = 0; j < numCols; ++j){
							// Trimmed so the entries match the trimmed catalog names compared in
							// selectAndCreateDropStmts.
							Col[j] = rs.getString(j+1).trim();
						}
						String databaseAndTablespace = Col[1]+"."+Col[0];
						CurrentConnection.mExceptionDatabase.add(Col[1]);
						CurrentConnection.mExceptionTablespace.add(databaseAndTablespace);
					}
					stmt.close();
				
					stmt_txt = new String("SELECT NAME FROM SYSIBM.SYSINDEXES WHERE TBNAME = ?"
														+"  AND CREATOR = ?"
														+" ;");
					stmt = CurrentConnection.mCon.prepareStatement(stmt_txt);
					stmt.setString(1, TableName);
					stmt.setString(2, CurrentConnection.getSchema());
					rs = stmt.executeQuery();
					while (rs.next()){
						String Index = rs.getString(1).trim();
						CurrentConnection.mExceptionIndex.add(Index);
					}
					stmt.close();
				}
			}
		}
		else {
			// No exceptionlist
			return false;
		}
		return true;
	}
	public static void main (String[] args) {
		DBInterface CurrentConnection;

		// A single argument is the db2radm path, which is also handed to every worker. Without it
		// the default constructor is used and workers get an empty path.
		if (args.length == 1) {CurrentConnection = new DBInterface(args[0]);}
		else 				  {CurrentConnection = new DBInterface();}
      
	  try {
	  	// Set first so that every later step and every worker can log.
	  	mLogBook = CurrentConnection.getLogBook();
	  	
		CurrentConnection.connect(false);
		CurrentConnection.getDriverInfo(); 		
		CurrentConnection.setCurrentSqlID(CurrentConnection.getSchema()) ;
		mDropStatement = new Vector();
		// IMIG mode is used when an exception list has been read
		
		boolean IMIG =  false;
		
		if (ReadExceptionList(CurrentConnection) == true ) {
			IMIG = true;
		}

		String outFile;
		String ThreadName;
    	String nonLOBlogFile;
    	String LOBlogFile;
    	// allocate tablespaces 
		ThreadName = "tblspacedrop";         
		// Worker log files are this prefix plus the two-digit index, e.g.
		// "<output>tblspacedrop.log_00".
		outFile = CurrentConnection.getOutputFileName()+ThreadName+".log_";
    	nonLOBlogFile = new String(outFile);  
    	mLogBook.writeInfo("DropDatabase(): createTablespaceDrop(nonLOB)");
    	boolean nonLOB = false;
    	// The non-LOB pass must finish distributing before the LOB pass: both refill
    	// mDropStatement, and each copies its statements into its own thread array before the next
    	// clear.
    	if (createTablespaceDrop(CurrentConnection,IMIG,nonLOB) == false) {
    		throw(new Exception());	
    	}
    	mLogBook.writeInfo("DropDatabase(): createTablespaceDrop(LOB)");
    	boolean LOB = true;
    	if (createTablespaceDrop(CurrentConnection,IMIG ,LOB) == false) {
    		throw(new Exception());	
    	}  	
		// Threads dropping the nonLOB tablespaces
    	Vector dropNonLobVector = new Vector();		
		// Only drop the nonLOB tablespaces
    	if ( nonLOBthreads > 0 ) {
    		mLogBook.writeInfo("DropDatabase(): Drop all nonLOB tablespaces");
    		for (int i =0 ; i < nonLOBthreads ; i++) {			    		  
    			DropDatabase nextThread = new DropDatabase(ThreadName+"_"+getThreadPostfix(i),i,nonLOBthreadArray[i],nonLOBlogFile,((args.length == 0)?("") :(args[0])));	
    			nextThread.start();
    			dropNonLobVector.add(nextThread);
			}		
			// Polls every 30 seconds and removes workers that have ended. The loop exits only when
			// the list is empty, so LOB drops start after all non-LOB workers are done.
			while (dropNonLobVector.size()>0) {
				for (int i = 0 ; i < dropNonLobVector.size() ;i++) {
					DropDatabase nextThread = (DropDatabase) dropNonLobVector.get(i);
					if (!nextThread.isAlive()) {
						dropNonLobVector.remove(i);
					}
				}
				Thread.sleep(30000L);
			}
    	}
    	// Only drop the LOB tablespaces.
    	ThreadName = "tblspacedrop_lob";
    	outFile = CurrentConnection.getOutputFileName()+ThreadName+".log_";
    	LOBlogFile = new String(outFile);
    	
    	Vector dropLobVector = new Vector();
    	if ( LOBthreads > 0 ) {
    		mLogBook.writeInfo("DropDatabase(): Drop all LOB tablespaces");
    		for (int i =0 ; i < LOBthreads ; i++) {
    			DropDatabase nextThread = new DropDatabase(ThreadName+"_"+getThreadPostfix(i),i,LOBthreadArray[i],LOBlogFile,((args.length == 0)?("") :(args[0])));
    			nextThread.start();
    			dropLobVector.add(nextThread);
    		}		
			// Same wait for the LOB workers, so databases are dropped only after every tablespace
			// worker has ended.
			while (dropLobVector.size()>0) {
				for (int i = 0 ; i < dropLobVector.size() ;i++) {
					DropDatabase nextThread = (DropDatabase) dropLobVector.get(i);
					if (!nextThread.isAlive()) {
						dropLobVector.remove(i);
					}
				}
				Thread.sleep(30000L);
			}
    	}
    	// drop databases
    	mLogBook.writeInfo("DropDatabase(): createDatabaseDrop().");
    	if (createDatabaseDrop(CurrentConnection,IMIG) == false) {
			mLogBook.writeError("DropDatabase(): error while creating/dropping the databases.");
			throw(new Exception());	
		} 
    	
		// With an exception list read, storage groups are left in place.
		if ( IMIG == false ) {
			if (createStogroupDrop(CurrentConnection) == false) {
				mLogBook.writeError("DropDatabase(): error while creating/dropping the stogroups.");
				throw(new Exception());	
			}
		}    	
    	// cleanup the remaining db-objects
    	if (cleanupDBObjects(CurrentConnection,IMIG) == false){
    		mLogBook.writeError("DropDatabase(): error while creating/dropping the remaining database objects.");
			throw(new Exception());	
    	}
      	CurrentConnection.commit();
      	CurrentConnection.disconnect();
      	System.out.println();
		mLogBook.writeInfo("DropDatabase(): ended successfully: rc = 0");
      }
    catch (Exception ex) { 
		// Any failing phase skips the remaining phases and exits with status -1.
		ex.printStackTrace();
	    System.out.println();
		mLogBook.writeError("DropDatabase(): ended with error(s): rc = -1");     	
		System.exit(-1);
    }
	}
}
