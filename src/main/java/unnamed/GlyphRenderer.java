package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A class for drawning words as a set of glyphs
public final class GlyphRenderer{

    /**
     * Glyph images keyed by cacheKey, shared by all callers for the life of the class.
     */
    private static Hashtable cache = new Hashtable();
    private static int glyphHeight = 6;
    private static Image blankImage = null;
    private static char style='k';
    private static boolean alphaMode=true;

    
    public static void setStyle(char c){
	style=c;
    }

    public static void enableAlpha(){alphaMode=true;}
    public static void disableAlpha(){alphaMode=false;}
    
    /**
     * Throws if any glyph image cannot be loaded.
     */
    private static Image[] glyphsOf(String s)throws Exception{
	Image[] is = new Image[s.length()];

	for (int i=0; i < s.length();i++){
	    is[i]=glyphFor(s.charAt(i));
	}

	return is;
    }

    
    /**
       draws the given line images stacked below each other
       @param glyphs An Image[] of line graphics to draw
       @param g a Graphics object of the 'canvas' we're drawing to
       @param alignment 0, 1 or 2: centre, left or right alignment
    */
    public static void drawGlyphs(Image[] glyphs, Graphics g,int alignment) throws Exception{

	//get the canvas dimensions on which we're painting
	int xClip = g.getClipWidth();
	int yPos = 0;


	//stack the lines
	for(int l=0;l<glyphs.length;l++){

	    switch(alignment){
	    case 0:
		g.drawImage(glyphs[l],xClip/2,yPos,Graphics.TOP | Graphics.HCENTER);
		break;
	    case 1:
		g.drawImage(glyphs[l],0,yPos,Graphics.TOP | Graphics.LEFT);
		break;
	    case 2:
		g.drawImage(glyphs[l],xClip,yPos,Graphics.TOP | Graphics.RIGHT);
		break;
	    }

	    yPos+=glyphs[l].getHeight();
	}
    }



    /**
       Takes a String and returns an array of images representing the
       String as glyphs split appropriately.
       @param s the String to compose the Glyphs for
    */
    public static Image[] wrapGlyphs(String s,int maxWidth)throws Exception{
		
	// Control characters map to the blank image, so it must exist before any glyph lookup.
	if (blankImage==null) initBlank();
		
		
	boolean forceBreak;
	int wrappedImageHeight=0;

	Image[] glyphs;
		
	int[] glyphWidths;
    		
	//this one will contain the indexes of the points
	//to separate into lines
	Vector splitAt = new Vector();
	Vector splitWidths=new Vector();

	int lastLineStart=0;
	int lastBreakPos=0;
		
	int lastBreakLength=0;
	int runningLength=0;

	char c;

	glyphs = glyphsOf(s);
	glyphWidths=new int[glyphs.length];

	for (int n=0;n< s.length();n++) {

	    c=s.charAt(n);
			
	    //force a newline every EOL
	    if ((c=='\r')) forceBreak=true;
	    else forceBreak=false;
						
	    glyphs[n]=glyphFor(s.charAt(n));
	    wrappedImageHeight = Math.max(wrappedImageHeight,glyphs[n].getHeight());
			
	    glyphWidths[n]=glyphs[n].getWidth();
	    runningLength+=glyphWidths[n];

	    //in the case of a newline being forced, no words are broken.
	    //set the current char position as a breaking point
	    if (forceBreak){
		// A '\r' ends the line here and the running width restarts at zero for the next line.
		lastBreakPos=n;
		lastBreakLength=runningLength;
		if (runningLength!=0){
		    //reset the running length as we're starting
		    //a new line.  
		    runningLength-=lastBreakLength;
		}
	    }
	    // Reached the edge of our allowed wrapping area
	    // time to add another line.

	    // A glyph alone on its line stays there even when it is wider than maxWidth.
	    if ((runningLength > maxWidth && runningLength > glyphWidths[n]) || forceBreak ){

		//This will catch the situation where a particular
		//non-delimited stretch of characters doesn't seem to fit
		//into one line, OR if the string is such that our
		//backwards search through for break points leads us to a position we already have.
		//In that case the line is broken right before the current character. A forced break
		//always ends the line at the '\r' itself.
						
		if (!forceBreak && (lastBreakPos==0 || (splitAt.size()>0 && lastBreakPos==((Integer)splitAt.elementAt(splitAt.size()-1)).intValue()))){			
						
		    lastBreakPos=n-1;
		    lastBreakLength=runningLength-glyphWidths[n];						
		}

		splitAt.addElement(new Integer(lastBreakPos));
		splitWidths.addElement(new Integer(lastBreakLength));

		if (runningLength!=0){ runningLength-=lastBreakLength; }
	    }

	    //every time we get one of these delimiters, we don't need to worry
	    //about the preceding characters.  We can draw that line without wrapping.
	    if (isBreakChar(c)){
		lastBreakPos=n;
		lastBreakLength=runningLength;
	    }
	    // The last character records the width of the final line, which has no entry in splitAt.
	    if (n==s.length()-1) splitWidths.addElement(new Integer(runningLength));

	}
		
	//now we are ready to build the series of sub-images for each line
	Image[] lines=new Image[splitAt.size()+1];
	Image subPiece;
	int xPos=0;
		
	for(int l=0;l<lines.length;l++){

	    lastBreakPos=(l==splitAt.size())?(glyphs.length-1):((Integer) splitAt.elementAt(l)).intValue();
	    // splitWidths holds one more entry than splitAt, giving each line image its width.
	    subPiece = Image.createImage(((Integer)splitWidths.elementAt(l)).intValue(),wrappedImageHeight);
	    Graphics g1 = subPiece.getGraphics();
	    // Background is black so the blank glyph and each line background match.
	    g1.setColor(0xff000000);
	    g1.fillRect(0,0,((Integer) splitWidths.elementAt(l)).intValue(),wrappedImageHeight);
	    xPos=0;
	    for (int j=lastLineStart;j<=lastBreakPos;j++){
		g1.drawImage(glyphs[j],xPos,0,Graphics.TOP | Graphics.LEFT);
		xPos+=glyphWidths[j];
	    }
	    lines[l]=subPiece;
	    lastLineStart=lastBreakPos+1;
	}
	return lines;
    }
	
	
	
    private static boolean isBreakChar(char c)
	{
	    char[] wsChars = { ' ', '-','.','(',')','?' };
			
	    for (int i=0;i<wsChars.length;i++){
		if (c == wsChars[i]) return true;
	    }
			
	    return isJapanesePunctuation(c);

	}
	
	
    //japanese punctuation and particles that we'll break on
    //not complete
    private static boolean isJapanesePunctuation(char c)
	{
	    final int[] jpChars = {0x3092,0x3002,0x304c,0x306f,0x30fb,0x3001,0x306e,0x306b};

	    for (int i=0;i<jpChars.length;i++){
		if (c == jpChars[i]) return true;
	    }	
				
				
				
	    return false;
		
	}		



    private static Image glyphFor(char c)throws Exception{
	
	String cached =cacheKey(c); 
	Image glyphImage;
		
	if ((glyphImage=(Image) cache.get(cached))==null){
	    if (isControl(c)) glyphImage=blankImage;
			
	    else{
		try{
		    if (alphaMode)
			glyphImage=Image.createImage("/icons/alpha/"+ ((int)c)+".png");
		    else
			glyphImage=Image.createImage("/icons/kanji/"+ ((int)c)+"." + style+".png");
		}
		catch(IOException e){throw new Exception("Couldn't load image '"+ c + "' n="+((int)c)); }						
	    }
	    cache.put(cached,glyphImage);	
	}
	return glyphImage;			
    }

    private static String cacheKey(char c){
	// Kanji glyphs, and characters above 0xdf, depend on style, so the style forms part of the
	// key.
	if (c >0x00df || !alphaMode)    return style+String.valueOf(c);
	else return String.valueOf(c);
    }

    private static boolean isControl(char c){
	if (c<=0x001f) return true;
	else return false;
    }

    /**
     * A 1-pixel-wide black image, glyphHeight tall, drawn in place of control characters.
     */
    private static void initBlank(){
	blankImage = Image.createImage(1,glyphHeight);
	Graphics g1 = blankImage.getGraphics();
	g1.setColor(0xff000000);
	g1.fillRect(0,0,1,glyphHeight);
    }
}
