/*
 * Encrypts and decrypts text by XOR with a keystream derived only from a passphrase, and reads or
 * writes text as whole files. Because the keystream ignores the data, applying xor_aperiodic twice
 * with the same passphrase restores the input.
 */
package DrareMex;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class XORing {

    /**
     * The passphrase must be non-empty. seed is the XOR of all its characters and p starts at seed
     * % plen, so the first character used is the next one, wrapping to 0. Whenever p reaches seed
     * % plen, seed changes. A negative ilen means the whole input.
     */
    public int xor_aperiodic(String pass, StringBuffer ibuf, StringBuffer obuf, int ilen) {

      int plen;
      int i;
      int n;
      char seed;
      char rval; 
      int p;
      
      plen = pass.length();
      i=0; n=0; p=-1;

      if (ilen <0) { ilen = ibuf.length(); }

      seed=pass.charAt(0); 
      for (i=1; i<plen; i++) { 
        seed ^= pass.charAt(i);
      }

      p=seed%plen;
      // a separate output buffer grows to the input's length
      if (obuf.length() < ilen) { obuf.setLength(ilen); }

      for (i=0; i<ilen; i++) { 
        p++;
        if (p>=plen) { p=0; }
        rval=pass.charAt(p);
        if (p == (seed%plen)) { seed ^= pass.charAt(p); }
        rval=(char)(pass.charAt(p) ^ seed);
        obuf.setCharAt(n++, (char)(ibuf.charAt(i) ^ rval));
      }

      return ilen;
    }

    public StringBuffer ReadFromFile (String FileName) throws FileNotFoundException,IOException {

      int c;

      StringBuffer encryptedPassword = new StringBuffer(100);
      FileReader myreader = new FileReader(FileName);

      while ((c = myreader.read()) != -1) { 
        encryptedPassword.append((char)c);
      }
      
      myreader.close();

      return encryptedPassword;
    }

    public boolean WriteToFile(String FileName, String buf) throws FileNotFoundException,IOException {

      FileWriter mywriter = new FileWriter(FileName);

      mywriter.write(buf);
      
      mywriter.close();
      
      return true;
    }

	public static void main (String args[]) throws IOException
	{
      XORing ins = new XORing();
      
	  String pass;
	  pass = "PLACEHOLDER_KEY";
	  StringBuffer inbuf=new StringBuffer(100);
      inbuf = inbuf.append("This is my password.");
	  // obuf and obuf2 share inbuf, so both calls work in place and the second restores the text.
	  StringBuffer obuf = inbuf;
	  StringBuffer obuf2 = inbuf;

	  ins.xor_aperiodic(pass,inbuf,obuf,-1);

	  System.out.println("ENC:       " + obuf);
      ins.WriteToFile("mypassword",obuf.toString());    
	  
	  ins.xor_aperiodic(pass,obuf,obuf2,obuf.length());

	  System.out.println("DEC: " + obuf2);		
	}
}
