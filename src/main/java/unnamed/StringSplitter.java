/*
 * Splits a string at each occurrence of a delimiter string and returns the pieces in order. Each
 * piece is the text that ends at a delimiter, so splitting "a,,b," on "," gives a, an empty string
 * and b. A string with no delimiter gives an empty array.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class StringSplitter {


    public static String[] split(String stringToSplit, String delimiter)
	{
	    Enumeration e;
            final Vector result = new Vector();
	    String[] resources;
            int position;

            position = stringToSplit.indexOf(delimiter);
	    int dl = delimiter.length();
	    int back=0;
            while (position != -1) {
                result.addElement(stringToSplit.substring(back,position));
		back=position+dl;
		// The search restarts past the whole delimiter, so matches never overlap.
		if (stringToSplit.length()>position+1) position = stringToSplit.indexOf(delimiter,back);
		else position=-1;
	    }

	    resources = new String[result.size()];
	    e=result.elements();
	    int i=0;
	    while(e.hasMoreElements()){
		resources[i]=(String) e.nextElement();
		i++;
	    }
	    
            return resources;
	}             

   
}
