package DrareMex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Vector;

public class EncodingConversionTest
{

    /**
     * Prints five names per line with a four-space indent; an empty list prints nothing, not even
     * the heading.
     */
    private static void printList(Vector encList, String comment)
    {
        if (encList.size() == 0) {
            return;
        }
        System.out.println(comment);
        for (int i = 0; i < encList.size(); i++) {
            if (i % 5 == 0) {
                System.out.print("    ");
            }
            System.out.print(encList.elementAt(i) + ", ");
            if (i % 5 == 4) {
                System.out.println("");
            }
        }
        System.out.println("");
    }

    /**
    * This test does two things: convert from the given codepage to Unicode
    * and from Unicode to the given codepage. These two methods of the String
    * class might load class files, so they might throw the exceptions
    * UnsupportedEncodingException, SecurityException, NoClassDefFoundError and
    * IllegalArgumentException. The trick is that it does not matter, what will
    * be converted, because we can not provoke that these exceptions get thrown
    * by static methods which load classfiles, because the class is already
    * loaded or the loading of the class file will not be recognized.
    */
    public static Vector[] classifyEncodings(String[] encNames)
    {
        // Index 0: both directions work, 1: only to Unicode, 2: only from Unicode, 3: neither.
        Vector cls[] = { 
            new Vector(), new Vector(), new Vector(), new Vector()
        };

        for (int i = 0; i < encNames.length; i++) {
            boolean toUnicode = true;
            boolean fromUnicode = true;
            try {
                // An empty byte array is enough: only whether the charset name is accepted
                // matters, not the converted data.
                new String(new byte[] { }, encNames[i]);
            } catch (UnsupportedEncodingException ex) {
                toUnicode = false;
            } catch (SecurityException ex) {
                toUnicode = false;
            } catch (NoClassDefFoundError ex) {
                toUnicode = false;
            } catch (IllegalArgumentException ex) {
                toUnicode = false;
            }

            try {
                "".getBytes(encNames[i]);
            } catch (UnsupportedEncodingException ex) {
                fromUnicode = false;
            } catch (SecurityException ex) {
                fromUnicode = false;
            } catch (NoClassDefFoundError ex) {
                fromUnicode = false;
            } catch (IllegalArgumentException ex) {
                fromUnicode = false;
            }

            if (toUnicode && fromUnicode) {
                cls[0].addElement(encNames[i]);
            } else if (toUnicode && !fromUnicode) {
                cls[1].addElement(encNames[i]);
            } else if (!toUnicode && fromUnicode) {
                cls[2].addElement(encNames[i]);
            } else {
                cls[3].addElement(encNames[i]);
            }
        }

        return cls;
    }

    public static void main(String args[]) throws SQLException, IOException
    {

        // Used only when no arguments are given; otherwise each argument is classified as an
        // encoding name.
        String[] encodings = { "Cp500", "ISO8859_1", "Cp939" };
        Vector cls[];

        if (args.length == 0) {
            cls = classifyEncodings(encodings);
        } else {
            cls = classifyEncodings(args);
        }

        printList(cls[0], "Encodings which can be converted TO/FROM Unicode:");
        printList(cls[1], "Encodings which can only be converted TO Unicode:");
        printList(cls[2], "Encodings which can only be converted FROM Unicode:");
        printList(cls[3], "Encodings which are NOT supported:");

        // Any encoding that works in neither direction is reported as a severe installation
        // problem.
        if (!cls[3].isEmpty()) {
            System.out.println("SEVERE ERROR: Missing \"Extended Encoding Support\"! Please check your JDK installation (i18n.jar).");
        }
    }
}
