package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtils {


    /**
     * The color argument is never used; every call renders in white through renderLines.
     */
    public static Image[] renderWrapped(String s,Font f,int maxWidth, int color){
	return renderLines ( s,f,maxWidth,0x00ffffff);
    }
    /**
     * Breaks s at '/', ',' or space so each line stays narrower than maxWidth, then renders each
     * line white-on-black into its own image of exactly the line's width and the font height.
     */
    public static Image[] renderLines(String s,Font f, int maxWidth,int color)	{

	Graphics g2 = null;
	char[] delimiters = { '/',',',' ' };


	String[] results = null;
	Vector positions = new Vector();

	Stack lines = new Stack(); //used to hold the beginnings and ends of the lines
	Image[] renderings; //the generated graphics

	if (f.stringWidth(s)>maxWidth){
	    //find chracters we are going to use for delimiting the line
	    for (int n=0;n<s.length();n++){
		char c=s.charAt(n);
		for (int i=0;i<delimiters.length;i++){
		    if (c==delimiters[i]){
			positions.addElement(new Integer(n));
			// Ends the delimiter scan early, so each character is recorded once even if it
			// matched.
			i=delimiters.length;
		    }
		}

	    }

	    // The string length is always the last candidate, so the final stretch of text becomes the
	    // last line.
	    positions.addElement(new Integer(s.length())); //add ending of string as sensible place to break

	    int startPos=0;
	    lines.push(new Integer(startPos));


	    Integer pos2;
	    Enumeration e = positions.elements();
	    while (e.hasMoreElements()){
		pos2 = (Integer) e.nextElement();

		// Strictly less than maxWidth: a piece exactly maxWidth wide starts a new line.
		if (f.stringWidth(s.substring(startPos,pos2.intValue()))<maxWidth){
		    // A fitting candidate replaces the previous end on the stack, except the initial 0,
		    // which must stay as the first line's start.
		    if (((Integer) lines.peek()).intValue()!=0) lines.pop(); //pop the previous position
		    lines.push(pos2); //and push the new one
		}
		else{
		    // The piece no longer fits, so the last fitting end becomes the start of the next line
		    // and the candidate is pushed as that line's provisional end.
		    startPos=((Integer)lines.peek()).intValue(); //start position for substrings is now previous end pos
		    lines.push(pos2);
		}

	    }

	    //the stack holds one more position than there are lines
	    results=new String[lines.size()-1];

	    //now iterate backwards through the positions 
	    int startP,endP;
	    startP=0;
	    endP=((Integer) lines.pop()).intValue();

	    // The stack pops ends in reverse, so lines are filled from the last index down; for a
	    // stack of 0,5,9 the lines are [0,5) and [5,9).
	    for (int z=lines.size()-1;z>=0;z--){
		startP=((Integer) lines.pop()).intValue();
		results[z]=s.substring(startP,endP);
		endP=startP;
	    }

	}
	else{

	    results=new String[1];
	    results[0]=s;
	}

	//now we have the string broken into an array of String objects, we
	//want to render each to an image

	renderings = new Image[results.length];

   		for (int i=0;i<renderings.length;i++){
	    
	    // A line of zero width, as from an empty string, makes createImage throw.
	    renderings[i]=Image.createImage(f.stringWidth(results[i]),f.getHeight());
			g2 = renderings[i].getGraphics();
			g2.setColor(0x0000);
			g2.fillRect(0,0,renderings[i].getWidth(),renderings[i].getHeight());
			g2.setColor(color);
			g2.setFont(f);
			g2.drawString(results[i],renderings[i].getWidth()/2,0,Graphics.TOP | Graphics.HCENTER);
	}
	return renderings;
    }

    
    public static int drawStacked(Image[] imgs,Graphics g,int y){
	int yPos=y;
	
	 // Each image is drawn with its bottom edge at the running y, so the first line occupies y to
	 // y plus its height; the return is the y below the last line.
	 for(int l=0;l<imgs.length;l++){
	     yPos+=imgs[l].getHeight();
	     g.drawImage(imgs[l],g.getClipWidth()/2,yPos,Graphics.BOTTOM |Graphics.HCENTER);
	 }

	 return yPos;

    }

    
    
 /**
  * @param url A String containing the path of the image to load.
  * @param res If true loads the image as a resource, otherwise from the file system
  * @return The image object
  * @throws Exception Wraps any Exception where the file was incorrect or unavailable
  */
 public static Image loadImage ( String url, boolean res ) throws Exception   {

     FileConnection fc = null;
     InputStream in = null;
     try {
	 if ( res ) return Image.createImage ( url );
	 else {
	     fc = ( FileConnection ) Connector.open ( "file:///"+url, Connector.READ );
	     in = fc.openInputStream();
	     return Image.createImage ( in );
	 }
     }
     catch ( Exception e )  { throw new Exception ( url+e.getMessage() ); }
     // The stream and the connection are closed on success and on error alike.
     finally { if ( in != null ) in.close(); if ( fc != null ) fc.close(); }

 }


 /**
  * Applies a mask to every pixel of a specified Image
  * (inefficiently)
  * @param inIm The source Image
  * @param mask The mask ANDed with each ARGB pixel
  * @return the modified Image
  */
 public static Image maskImage ( Image inIm, int mask )  {

     int w = inIm.getWidth();
     int h = inIm.getHeight();
     int[] rgb = new int[ w*h ];
     inIm.getRGB ( rgb, 0, w, 0, 0, w, h );
     for ( int i=0;i<rgb.length;i++ ) rgb[i] &= mask;
     // Alpha is dropped (processAlpha false), so the result is fully opaque whatever the mask does
     // to the top byte.
     return Image.createRGBImage(rgb,w,h,false );
 }



 /**
  * Returns a Image from an Image, size altered.
  * (inefficiently)
  */
 public static Image scaleImage ( Image src, int targetWidth, int targetHeight ){
     int w1 = src.getWidth();
     int h1 = src.getHeight();
     int w2 = targetWidth;
     int h2 = targetHeight;
     
     Image im = Image.createImage ( w2, h1 );
     Graphics g = im.getGraphics();
     
     // Source width in 16.16 fixed point; widths above 32767 overflow the shift.
     int fpw1 = w1<<16;
     int x,y;
     
     int d2x = fpw1/w2;
     // Sampling starts half a step in, at each target column's centre; for w1 10 and w2 5 the step
     // is 2.0 and the columns sampled are 1,3,5,7,9.
     int offset = d2x/2;
     
     g.setColor ( 0x0000 );
     g.fillRect ( 0,0,w2,h1 );
     g.setColor( 0xffffff );
     
     for ( x=0;x<w2;x++ ){
	 // The one-pixel clip lets only the chosen source column land at target column x.
	 g.setClip ( x, 0, 1, h1 );
	 g.drawImage ( src, x-( offset >> 16 ), 0, Graphics.LEFT | Graphics.TOP ); //offset is a 16.16 fixed-point source column
	 offset += d2x;
     }
     
     
     Image im2 = Image.createImage ( w2, h2 );
     g = im2.getGraphics();
     
     // A targetHeight of zero divides by zero here, and a targetWidth of zero does so above.
     int d2y = (h1<<16)/h2;
     offset = d2y/2;
     
     g.setColor ( 0x0000 );
     g.fillRect ( 0,0,w2, h2 );
     g.setColor ( 0xffffff );
     
     for ( y=0;y<h2;y++ ){
	 g.setClip ( 0, y, w2, 1 );
	 g.drawImage ( im, 0, y-( offset >> 16 ), Graphics.LEFT | Graphics.TOP );
	 offset += d2y;
     }
     return im2;
 } 


}
