package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class TextFileReader {


    /**
     * Reads the contents of a file as text.
     * @param file The local path to the file required
     * @param local true if the file is to be read from within the jar
     * @throws Exception If file is not found or other errors occur
     * @return String containing the file's text
     */
    public static String readText ( String file, boolean local )throws Exception	{

	StringBuffer sb = new StringBuffer();
	FileConnection fc = null;
	InputStreamReader r = null;

	try	{
	    InputStream in;
	    in = ( local) ? file.getClass().getResourceAsStream ( file ) : ( fc = ( FileConnection ) Connector.open ( "file:///"+file, Connector.READ ) ).openInputStream(); 
	    r = new InputStreamReader ( in, "UTF-8" );

	    int c;
	    while ( ( c = r.read() ) > -1 )  sb.append ( ( char ) c );
	    r.close();
	}
	catch ( Exception e )
	{
	    System.err.println ( "oh no:" + e.toString() );
	    // The message is the path directly followed by the cause, with no separator.
	    throw new Exception ( file+e.toString() );
	}
	// The reader and the file connection are closed on error too.
	finally { if ( r != null ) r.close(); if ( fc != null ) fc.close(); }

	return sb.toString();
    }

}
