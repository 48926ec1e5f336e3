/*
 * Collects DB2 catalog statistics by running RUNSTATS through the stored procedure DSNACCMO. main
 * connects through DBInterface and checks that the three DSNACC global temporary tables exist. It
 * then reads the schema's tablespaces into the static lists, writes one DSNACC.MO_TBL row per
 * tablespace and two RUNSTATS statement rows to DSNACC.MO_TBL2. Last, it calls DSNACCMO, logs its
 * output parameters and writes its result set to a file. The static fields carry state between
 * these steps, so mLogBook must be set and getTblspaceList must run before the fill and call
 * methods.
 */
package DrareMex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/** 
* This class calls the 'Stored Procedure DSNACCMO' on DB2 for OS/390 to collect
* statistical data.
* This class specifies the used RUNSTATS parameters, fills the necessary 
* DB2 tables, calls the stored procedure DSNACCMO, logs a summary of the
* result and writes the utility output to a file.
*/
public class UpdateStatistics
{
  private static
  String mPropertyFile    = new String("db2radm.properties");
  /**
   * Shared by both procedure calls; callDSNACCMO closes it after reading the result set.
   */
  private static 
  CallableStatement cstmt;
  private static 
  Vector<String> mResultVector;
  private static 
  Vector<String> mTblspaceList;
  private static 
  Vector<String> mLobTblspaceList;
  private static 
  Vector<String> mCatTblspaceList;
  /**
   * Taken from DBInterface in main; every other method writes to it, so it must be assigned first.
   */
  private static
  LogWriter mLogBook;
  
  /**
   * Runs two catalog queries for tablespaces created by the schema. The first excludes TYPE 'O'
   * and fills mTblspaceList; the second keeps only TYPE 'O' and fills mLobTblspaceList. Both lists
   * are rebuilt on each call, so earlier contents are dropped.
   */
  private static void getTblspaceList (DBInterface db)
    throws IOException, SQLException {
    
    StringBuffer stmt[] = new StringBuffer[2];
    
    stmt[0] = new StringBuffer(
              new StringBuffer("SELECT dbname, name FROM sysibm.systablespace ")
                              .append("WHERE TYPE <> 'O' ")
                              .append("AND creator='"));
    stmt[0].append(db.getSchema()).append("'");

    stmt[1] = new StringBuffer("SELECT dbname, name FROM sysibm.systablespace ")
                              .append("WHERE TYPE = 'O' ")
                              .append("AND creator='");
    stmt[1].append(db.getSchema()).append("'");

    for(int i=0;i<stmt.length;i++){
      db.executeQUERY(stmt[i]);
       
      Vector<String[]> resultSet = db.getResultVector();
      
      if(i==0){
        mTblspaceList = new Vector<String>(resultSet.size());
        mTblspaceList.ensureCapacity(resultSet.size());
      } else {
        mLobTblspaceList = new Vector<String>(resultSet.size());
        mLobTblspaceList.ensureCapacity(resultSet.size());
      }
       
      for(int j=0; j<resultSet.size(); j++){
        String Row[] = resultSet.get(j);
        // Joins the trimmed database and tablespace names, so a row ("DB1  ", "TS1 ") becomes
        // "DB1.TS1".
        String temp = new String(new StringBuffer(Row[0].trim()).append(".")
                       .append(Row[1].trim()));
        if(i==0) {
          mTblspaceList.addElement(temp.trim()); 
          mLogBook.writeTrace(5,
          new StringBuffer("getTblspaceList() - mTblspaceList.addElement = ").append(temp).toString());
        } else {
          mLobTblspaceList.addElement(temp.trim()); 
          mLogBook.writeTrace(5, 
          new StringBuffer("getTblspaceList() - mLobTblspaceList.addElement = ").append(temp).toString());
        }
      }
    }
    mLogBook.writeTrace(1,
    new StringBuffer("getTblspaceList() - Number of regular tablespaces found: ").append(mTblspaceList.size()).toString());
    mLogBook.writeTrace(1,
    new StringBuffer("getTblspaceList() - Number of lob tablespaces found: ").append(mLobTblspaceList.size()).toString());

    // the catalog tablespace is added to the tablespaces found
    mCatTblspaceList = new Vector<String>(1);
    mCatTblspaceList.addElement("DSNDB06.SYSDBASE");
    mLogBook.writeTrace(1,
    new StringBuffer("getTblspaceList() - Number of catalog tablespaces defined: ").append(mCatTblspaceList.size()).toString());
  }

  /**
   * Inserts one row per tablespace into DSNACC.MO_TBL, numbering them consecutively across the
   * three lists. With 3 regular and 2 LOB tablespaces the first values are 0, 1, 2, then 3, 4,
   * then 5 for the catalog entry. The second value is 0 for regular tablespaces and 1 for LOB and
   * catalog ones, the same values that key the two rows fillTableMO_TBL2 inserts.
   */
  private static void fillTableMO_TBL(DBInterface db)
	throws IOException, SQLException {

    for(int i=0;i<mTblspaceList.size();i++){
      StringBuffer stmt = new StringBuffer(
        new StringBuffer("INSERT INTO dsnacc.mo_tbl VALUES(")
        .append(i).append(",0,'TABLESPACE','")
        .append(mTblspaceList.get(i))
        .append("',0,'NO','RUNSTATS TABLESPACE','N','','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0)"));
      db.executeSQL(stmt);
    }
    for(int i=0;i<mLobTblspaceList.size();i++){
      StringBuffer stmt = new StringBuffer(
        new StringBuffer("INSERT INTO dsnacc.mo_tbl VALUES(")
        .append(i+mTblspaceList.size())
        .append(",1,'TABLESPACE','")
        .append(mLobTblspaceList.get(i))
        .append("',0,'NO','RUNSTATS TABLESPACE','N','','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0)"));
      db.executeSQL(stmt);
    }
    for(int i=0;i<mCatTblspaceList.size();i++){
      StringBuffer stmt = new StringBuffer(
        new StringBuffer("INSERT INTO dsnacc.mo_tbl VALUES(")
        .append(i+mTblspaceList.size()+mLobTblspaceList.size())
        .append(",1,'TABLESPACE','")
        .append(mCatTblspaceList.get(i))
        .append("',0,'NO','RUNSTATS TABLESPACE','N','','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0,'','',0)"));
      db.executeSQL(stmt);
    }
  }

  /**
   * Inserts two RUNSTATS statements into DSNACC.MO_TBL2, keyed 0 and 1. The first also gathers
   * TABLE(ALL) INDEX(ALL) KEYCARD statistics, the second only the tablespace. Both keep the
   * &OBJECT. marker in place of a tablespace name.
   */
  private static void fillTableMO_TBL2(DBInterface db)
    throws IOException, SQLException {

    StringBuffer stmt[] = new StringBuffer[3];
    // insert rows into DSNACC.MO_TBL2
    stmt[0] = new StringBuffer("INSERT INTO DSNACC.MO_TBL2 VALUES " +
	            "(0,0,'RUNSTATS TABLESPACE (&OBJECT.) SHRLEVEL CHANGE " +
	            "TABLE(ALL) INDEX(ALL) KEYCARD')");
    stmt[1] = new StringBuffer("INSERT INTO DSNACC.MO_TBL2 VALUES " +
      "(1,0,'RUNSTATS TABLESPACE (&OBJECT.) SHRLEVEL CHANGE')");
    stmt[2] = null;
    // The three-slot array goes to executeSQL in one call; its last slot is null.
    db.executeSQL(stmt);			
    // check
    stmt[0] = new StringBuffer("SELECT * from DSNACC.MO_TBL2");
    db.executeQUERY(stmt);
  }   

  /**
   * Calls DSNACCMO with parameters 1 to 8 as inputs and 9 to 13 registered as outputs. It logs the
   * outputs, then copies every row of the procedure's result set into the output file named by
   * DBInterface.
   */
  private static void callDSNACCMO (DBInterface db)
    throws SQLException, IOException {

    // parameter
    int numOfTblspaces =
        mTblspaceList.size()+mLobTblspaceList.size()+mCatTblspaceList.size();
    String action = "D";
    short parallel = 10;
    String flush = new String("YES");
    String secOpt = new String("AUTHORIZ");
    String rcWarn = new String("YES");
    String hint = new String("SAPINST");

    Connection con = db.getConnection();

    cstmt=con.prepareCall("CALL DSNACCMO(?,?,?,?,?,?,?,?,?,?,?,?,?)");
    // set paramater
    cstmt.setShort(1, parallel);
    cstmt.setString(2, flush);
    cstmt.setString(3, secOpt); 
    cstmt.setString(4, rcWarn);
    cstmt.setString(5, hint);
    // Must equal the number of rows fillTableMO_TBL inserted, for example 3 + 2 + 1 = 6.
    cstmt.setInt(6, numOfTblspaces); 
    cstmt.setNull(7, java.sql.Types.SMALLINT); 
    cstmt.setString(8, action); 
    cstmt.registerOutParameter(9, java.sql.Types.SMALLINT); 
    cstmt.registerOutParameter(10, java.sql.Types.INTEGER); 
    cstmt.registerOutParameter(11, java.sql.Types.SMALLINT); 
    cstmt.registerOutParameter(12, java.sql.Types.INTEGER); 
    cstmt.registerOutParameter(13, java.sql.Types.VARCHAR); 

	// Output parameters can only be read after execute; the getters below take them by the
	// positions registered above.
	cstmt.execute();

	short numberOfUtilitiesExecuted = cstmt.getShort(9);
	int highestRetCode = cstmt.getInt(10);
	short actParallel = cstmt.getShort(11);
	int RetCode = cstmt.getInt(12);
	String message = cstmt.getString(13);

  	System.out.println();
	mLogBook.writeInfo("Execution Summary:");
	mLogBook.writeInfo(
        new StringBuffer("\tHighest Utility Return Code:\t").append(highestRetCode).toString());
	mLogBook.writeInfo(
        new StringBuffer("\tReturn Code of DSNACCMO:\t").append(RetCode).toString());
	mLogBook.writeInfo(
        new StringBuffer("\tNumber of Utilities executed:\t ").append(numberOfUtilitiesExecuted).toString());
	mLogBook.writeInfo(
        new StringBuffer("\tActual Number of Parallel Tasks executed:\t").append(actParallel).toString());
	mLogBook.writeInfo(
        new StringBuffer("\tMessage returned:\t").append(message).toString());

	// The result set comes from the same statement, so it must be read before cstmt is closed at
	// the end.
	ResultSet rs = cstmt.getResultSet();
	
	// print results to file for deep inspection
	String OutputFile = new String(db.getOutputFileName());
	
	File outFile = new File(OutputFile);
	
	// An earlier file is deleted so the output starts empty. If createNewFile fails, the error is
	// only logged and the FileWriter below still opens the path.
	if (outFile.exists()) {
	  outFile.delete();
	}
	if (!(outFile.createNewFile())) {
	  mLogBook.writeError(
        new StringBuffer("Can not create output file: ").append(OutputFile).toString());
	}

	FileWriter out = new FileWriter(outFile);
	
	int h=0;
	// h only counts rows for the trace; each row is handed with the open writer to DBInterface,
	// which writes it out.
	while (rs.next()){
           mLogBook.writeTrace(5, new StringBuffer("rs.next(").append(h).append(")").toString());
		   h++;
		   db.writeResultSetToFile(rs,out);
	}
	out.close();
  	System.out.println();
	mLogBook.writeInfo(
        new StringBuffer("You find the utility output in the file '")
        .append(OutputFile).append("'.").toString());
	rs.close();
    cstmt.close();
  }
  
  /**
   * Returns false on the first of MO_TBL, MO_TBL2 or MO_SYSPRINT that doesTableExist reports
   * missing as a global temporary table under schema DSNACC. An SQLException anywhere in the try
   * is caught, and the method then returns true, so the run continues.
   */
  private static boolean checkDSNACCMO(DBInterface db) throws SQLException, IOException {

	Connection con = db.getConnection();
	char type = 'G'; // 'Global Temporary Table'
	
	try {
      // Does DB2 support Stored Procedure ?
      DatabaseMetaData dma = con.getMetaData();
      dma.supportsStoredProcedures();
	  
      String[] tablesToCheck = {"MO_TBL", "MO_TBL2", "MO_SYSPRINT"};
  
      for(int i=0; i<tablesToCheck.length; i++){
        if(db.doesTableExist("DSNACC", tablesToCheck[i], type) == false){
          mLogBook.writeError(
                   new StringBuffer("checkDSNACCMO() failed because 'Global Temporary Table' ")
                      .append(tablesToCheck[i]).append(" is missing.").toString());
          return false;
        }
      }	
    } catch (SQLException e){
      // errors while checking are ignored
    }

	return true;
  }

  private static void callDSN8EDB2 (Connection con) throws SQLException {
	 
	// test call of a stored procedure; not used
	cstmt = con.prepareCall("CALL DSN8EDB2(?,?,?,?,?)");
	cstmt.setString(1, "DISPLAY THREAD(*)");
	cstmt.registerOutParameter(2, java.sql.Types.INTEGER); 
	cstmt.registerOutParameter(3, java.sql.Types.INTEGER); 
	cstmt.registerOutParameter(4, java.sql.Types.INTEGER); 
	cstmt.registerOutParameter(5, java.sql.Types.VARCHAR); 
                                     
    cstmt.execute();

    cstmt.getInt(2);
    cstmt.getInt(3);
    cstmt.getInt(4);
	cstmt.getString(5);
  }

  /**
   * An optional single argument is passed to the DBInterface constructor; otherwise the default
   * constructor is used. The constructor runs outside the try, so its exceptions leave main
   * directly.
   */
  public static void main(String[] args) 
    throws SQLException, FileNotFoundException, IOException, Exception {
        
    boolean asAdmin = true;
	DBInterface db;
	
    if (args.length == 1) {
        db = new DBInterface (args[0]);
    } else {
        db = new DBInterface ();
    }

    try {
      mLogBook = db.getLogBook();
    
      mLogBook.writeInfo("Update DB2 Catalog Statistics using 'Stored Procedure DSNACCMO'"); 
      mLogBook.writeInfo(
        new StringBuffer("Objects owned by ").append(db.getSchema()).append(" affected.").toString());
    
      // The steps below must keep this order: the check, the list, the two fills, the call, and
      // only then the commit.
      db.connect(asAdmin);
      db.getDriverInfo();
      if (!checkDSNACCMO(db))
        throw new Exception();
      getTblspaceList (db);
      fillTableMO_TBL(db);
      fillTableMO_TBL2(db);
      callDSNACCMO(db);
      db.commit();
      db.disconnect();
    
      System.out.println();
      mLogBook.writeInfo("Update DB Statistics ended successfully: rc = 0");
    } catch (Exception ex) {
      ex.printStackTrace();
  	  System.out.println();
      mLogBook.writeError("Update DB Statistics ended with error(s): rc = -1");
      System.exit(-1);
    }
  }   
}
