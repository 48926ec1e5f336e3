package DrareMex;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;

/**
* To be used:<BR>
* This class implements a specialised trace feature of a Java application.<BR>
* Via instantiation and parameters the user can write different log protocols<BR>
* to standard output or to a user-defined file.<BR>
*
* See as well:<BR>
* Static methods: -<BR>
* Member variables: -<BR>
* Member methods: constructor, changeTraceLevel, setFileName,<BR>
*                 getTraceLevel, writeTrace, writeInfo, writeError
*
* Trace messages are written if their level is lower than or equal to mTraceLevel.<BR>
* Information and error messages are always written.<BR>
* LogWriter.instance(0) ~ trace=0<BR>
* LogWriter.instance(3) ~ trace=3<BR>
*<BR>
* Methods:<BR>
* <UL>
* <LI>instance()<BR>
*    Return the single LogWriter; the trace level is set when it is first created.<BR>
* <LI>changeTraceLevel()<BR>
*    Change the trace level to a given new value.<BR>
* <LI>setFileName()<BR>
*    Set the file where LogWriter will write the traces.
* <LI>getTraceLevel()<BR>
*    Return the value of the current trace level.<BR>
* <LI>writeTrace()<BR>
*    Trace method 1. Example for tracing something in your application:<BR>
*    int newlev = 1;    // how important is the message? 1 more, more less<BR>
*    String msg = "Something se to ";<BR>
*    msg += length;     // what's happening?<BR>
*    mLogBook.writeTrace(newlev, msg);<BR>
* <LI>writeTrace()<BR>
*    Trace method 2. Basically the same as writeTrace() #1.
*    The request number will be written, too.
* <LI>writeInfo()<BR>
*    Information method for writing a string.
* <LI>writeInfo()<BR>
*    Information method for writing a string and a request number.<BR>
*    Example: mLogBook.writeInfo(rc, "Database not found!");
* <LI>writeError()<BR>
*    Error method for writing a string.
* <LI>writeError()<BR>
*    Error method 2. Basically the same as writeError() #1.<BR>
*    The request number will be written, too.
* </UL><BR>
*/
public class LogWriter
{
    private int mTraceLevel;

    private String mFileName;

/**
* The constructor.
* @param   traceLevel  The value you want for the trace level.<BR>
*/
    private LogWriter(int traceLevel)
    {
        mTraceLevel = traceLevel;
        mFileName = null;
    }

    /**
     * Lazily created singleton without synchronization; concurrent first calls could create two
     * instances.
     */
    private static LogWriter _instance = null;
    public  static LogWriter instance(int traceLevel)
    {
        // Only the first call's trace level is used; later calls return the same object, so use
        // changeTraceLevel() to change it.
        if (_instance == null) {
            _instance = new LogWriter(traceLevel);
        }

        return _instance;
    }


	/**
	 * Set a trace level for the instantiated LogWriter.<BR>
	 * <b>Note:</b><BR>
	 * Higher values mean more logging.
	 * Update the private trace level member with a new value.
	 * 
	 * @param traceLevel  The value you want for the trace level.<BR>
	 */
	public void changeTraceLevel(int traceLevel)
	{
		mTraceLevel = traceLevel;
	}

	/**
	 * Set the filename of the file to be used as output for traces
	 */
	public void setFileName(String filename)
	{
		mFileName = filename;
	}

	/**
	 * Return the current trace level.
	 * 
	 * @return the trace level
	 */
	public int getTraceLevel()
	{
		return mTraceLevel;
	}

	/**
	 * Write a trace message.<BR>
	 * <b>Note:</b><BR>
	 * A trace message is written when the given trace level is lower than or equal<BR>
	 * to the trace level of the instantiated object.
	 * 
	 * @param traceLevel  The trace level which the message will have from this point.<BR>
	 * @param msg         The message itself.<BR>
	 */
	public void writeTrace(int traceLevel, String msg)
	{
		writeTrace(traceLevel, 0, msg);
	}

	/**
	 * Write a trace message with reference to a request number.
	 */
	public void writeTrace(int traceLevel, int requestNumber, String msg)
	{
		// Messages are written when their level is at most mTraceLevel. Example: with level 2,
		// writeTrace(1, ...) and writeTrace(2, ...) are printed, writeTrace(3, ...) is dropped.
		if ( traceLevel <= mTraceLevel )
		{
			String text;
			// A request number of 0 means "none", so the "(RN:...)" part is omitted.
			if ( requestNumber == 0 ) {
				text = "Trace(" + traceLevel + ")\t[" + new Timestamp(System.currentTimeMillis()) + "]:\t " + msg;
			} else {
				text = "Trace(" + traceLevel + ")\t[" + new Timestamp(System.currentTimeMillis()) + "]:\t(RN:" + requestNumber + ") " + msg;
			}

			if ( mFileName != null ) {
				try {
					// The file is opened in append mode and closed for every message, so earlier
					// output is kept between runs; write errors are printed, not thrown.
					FileWriter out = new FileWriter(mFileName, true);
					out.write(text + System.getProperty("line.separator"));
					out.close();
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				System.out.println(text);
			}
		}
	}
	
    /**
    * Write an information message; print a timestamp, too.
    * @param   msg   The information message to be written
    */
    public void writeInfo(String msg)
    {
        writeInfo(0, msg);
    }

	/**
	 * Write an information message with reference to a request number.
	 * 
	 * @param msg   the message to be written.
	 * @param num   the given request number
	 */
	public void writeInfo(int num, String msg)
	{
		String text;
		if ( num == 0 ) {
			text = "Info\t\t[" + new Timestamp(System.currentTimeMillis()) + "]:\t " + msg;
		} else {
			text = "Info\t\t[" + new Timestamp(System.currentTimeMillis()) + "]:\t(RN:" + num + ") " + msg;
		}
		// Info and error messages always go to standard output, even when a trace file name is
		// set.
		System.out.println(text);
	}

    /**
    * Write an error message; print a timestamp, too.
    * @param   msg   The error message to be written
    */
    public void writeError(String msg)
    {
        writeError(0, msg);
    }

	/**
	 * Write an error message with reference to a request number.
	 *
	 * @param num   the given request number
	 * @param msg   the message to be written.
	 */
	public void writeError(int num, String msg)
	{
		String text;
		// As with traces, 0 means no request number; note the extra space after "RN:" in error
		// lines.
		if ( num != 0 ) {
			text = "Error\t\t[" + new Timestamp(System.currentTimeMillis()) + "]:\t(RN: " + num + ") " + msg;
		} else {
			text = "Error\t\t[" + new Timestamp(System.currentTimeMillis()) + "]:\t " + msg;
		}
		System.out.println(text);
	}
}
