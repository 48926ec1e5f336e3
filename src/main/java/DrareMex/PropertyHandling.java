/*
 * Reads a Java properties file, db2radm.properties by default and optionally inside a given
 * directory, and hands the values a Settings object asks for over to it. load() must run before
 * getSettings() or store(), because mProperties stays null until then. A key marked as encoded may
 * hold ENC(n,n,...), a comma-separated list of character codes. That list is rebuilt into text and
 * passed through XORing before use. Any other value is passed on exactly as stored.
 */
package DrareMex;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

///////////////////////////////////////////////////////////////////////
// PropertyHandling
///////////////////////////////////////////////////////////////////////

class PropertyHandling
{
    private StringBuffer mPropertyFile = new StringBuffer("db2radm.properties");
    private Properties mProperties;

    public PropertyHandling (String path)
    {
        // A null or empty path keeps the bare file name, which resolves against the working
        // directory; a path "conf" gives "conf/db2radm.properties".
        if ( (path != null) && (path.length()>0) )
        {
            mPropertyFile.insert(0,path + "/");
        }
    }

    public String DBSCHEMA          = "Schema";
    public String DBHOST            = "DatabaseHostName";
    public String DBATTACH          = "DatabaseAttachname";
    public String DBPORT            = "Port";
    public String DBADMIN           = "Administrator";
    public String DBADMINPWD        = "AdministratorPassword";
    public String IGNORE601         = "Ignore601";
    public String JDBCTRACEFILE     = "JdbcTraceFile";
    public String TRACELEVEL        = "TraceLevel";
    public String INFILE            = "InputFile";
    public String OUTFILE           = "OutputFile";
    public String COLLECTION        = "Collection";
    public String DBCONNECTUSER     = "ConnectUser";
    public String DBCONNECTUSERPWD  = "ConnectUserPassword";
    public String LOCKMAX           = "Lockmax";
    public String EXCEPTIONFILE     = "IMIGExceptionFile";

    public void getSettings(Settings settings)
        throws IOException, PropertyHandlingException
    {
      String key;
      // Walks the keys that settings yields until it returns null. A key missing from the file is
      // skipped when it is optional, but a required one prints an error and ends the whole process
      // with exit code -1.
      while ( (key = settings.getNextKey()) != null )
      {
        try
        {
          if (mProperties.getProperty(key) == null)
            if (settings.isOptional(key))
              continue;
            else
            {
              System.err.println("ERROR: Can't find property " +
                                 key + " in file " + mPropertyFile +
                                 ", but it is required!");
              System.exit(-1);
            }

          if (settings.isEncoded(key))
            settings.setValue(key, this.getEncryptedProperty(key));
          else
            settings.setValue(key, mProperties.getProperty(key));
        }
        catch (PropertyHandlingException e)
        {
          // A PropertyHandlingException raised while reading a key is handled like a missing key:
          // optional keys are skipped, required ones end the process.
          if (settings.isOptional(key))
            continue;
          else
          {
            System.err.println("ERROR: Can't find property " +
                               key + " in file " + mPropertyFile);
            System.exit(-1);
          }
        }
      }
    }

    public void load() throws IOException
    {
            FileInputStream input = new FileInputStream(mPropertyFile.toString());
            mProperties = new Properties();
            mProperties.load(input);
            input.close();
    }

    public void store() throws IOException
    {
            FileOutputStream output = new FileOutputStream(mPropertyFile.toString());
            // Writes back every property as held in mProperties, with "Settings" as the header
            // comment. getSettings never changes mProperties, so encoded entries are written in
            // their ENC form.
            mProperties.store(output, "Settings");
            output.close();
    }
    private String getEncryptedProperty(String propname)
        throws PropertyHandlingException
    {
        XORing mycrypt = new XORing();
        StringBuffer buffer     = new StringBuffer(20);
        StringBuffer buffer_out = new StringBuffer(20);

        buffer_out = buffer;

        // Holen der Property
        String tmp = mProperties.getProperty(propname);

        // A value is decoded only if it both starts with ENC( and ends with ); any other text is
        // returned as stored.
        if (tmp.startsWith("ENC(") && tmp.endsWith(")"))
        {
            StringBuffer conv_buf = new StringBuffer(tmp);
            StringBuffer number   = new StringBuffer(3);

            // Strips ENC( and the closing parenthesis. For ENC(72,105) the loop turns "72" into a
            // char when it reaches the comma. The last number has no trailing comma, so it is
            // appended after the loop, which gives two chars with codes 72 and 105.
            conv_buf.delete(0,4);
            conv_buf.deleteCharAt(conv_buf.length() - 1);

            // Umwandeln des enkodierten Buffer
            for (int j = 0; j < conv_buf.length(); j++)
            {
                // Zahl zusammenbauen
                if (conv_buf.charAt(j) != ',')
                {
                    number.append(conv_buf.charAt(j));
                }
                else
                {
                    Integer zahl = new Integer(number.toString());
                    buffer.append((char)zahl.intValue());
                    number.delete(0, number.length());
                }
            }

            // das letzte Zeichen
            Integer zahl = new Integer(number.toString());
            buffer.append((char)zahl.intValue());
            number.delete(0, number.length());

            // Dekodieren
            if (buffer.length() > 0)
              mycrypt.xor_aperiodic("XOR_KEY_PLACEHOLDER", buffer, buffer_out, buffer.length());

            return buffer_out.toString();
        }

        return tmp;
    }
}
