/*
 * Shows a deck as a vertical list of card texts, redrawn every 25 ms by an animator thread into an
 * off-screen image that is then copied to the screen. Key presses on the event thread move the
 * current card or switch which text of each card is shown. The animator reads those same fields,
 * so both sides hold the canvas lock while they work. showNotify starts a thread, hideNotify makes
 * it stop, and the OK command stops the loop and switches the display back to the screen given at
 * construction.
 */
package unnamed;

import com.elmeno.ui.FlashCardMidLet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class FlashCardCanvas extends GameCanvas implements CommandListener,Runnable {
    
    /**
     * Per-card state, indexed like cards and sized once in the constructor, so the deck must not
     * grow afterwards; the offsets and directions carry the horizontal scroll of too-wide text
     * from one frame to the next.
     */
    private boolean[] overflowing = null;
    private int[] scrollOffsets = null;
    private int[] scrollDirections = null;

    /**
     * Starts at -1 because painting begins one past this index, so the first frame starts with
     * card 0.
     */
    private int currentIndex = -1;

    //which text of a card is shown: 0 to 3
    private int mode = 0;
    /**
     * Mode to return to when the meaning view is toggled off.
     */
    private int savedMode = 0;

    private CardDeck deck = null;
    private Vector cards = null;

    private Command okCommand = new Command("OK",Command.OK,0);

    private Displayable returnScreen = null;

    private Thread animator = null;
    private Graphics g = null;
    private boolean running =true;


    public FlashCardCanvas(CardDeck deck,Displayable returnScreen){

	// key events are not suppressed
	super(false);
	this.returnScreen=returnScreen;
	this.deck=deck;

	this.addCommand(okCommand);
	this.setCommandListener(this);
	cards=this.deck.cards;

	overflowing = new boolean[cards.size()];
	scrollOffsets = new int[cards.size()];
	scrollDirections = new int[cards.size()];
    }


    private void paintCards(Graphics g2){
	try{
	    //get the canvas dimensions on which we're painting
	    int yClip = g2.getClipHeight();
	    int xClip = g2.getClipWidth();

	    int xPos =0;
	    int yPos = 0;
			
	    g2.setColor(0);
	    g2.fillRect(0,0,xClip,yClip);
	    g2.setColor(0x00ffffff);

	    int tempIndex;

	    GlyphRenderer.disableAlpha();
	    GlyphRenderer.setStyle('k');

	    if (deck!=null){

		// Rows start at 10% of the height, and new ones are added while yPos is under 80%, cycling
		// from the card after currentIndex and wrapping past the end, so a short deck repeats down
		// the screen; an empty deck makes elementAt throw and the catch prints the exception in
		// red.
		yPos=0+yClip*10/100;
		tempIndex = currentIndex;

		while(yPos < yClip*80/100){

		    tempIndex++;
		    if (tempIndex>=cards.size()) tempIndex =0;
				
		    // Only the first wrapped line is drawn; the limit of ten clip widths lets that line be
		    // much wider than the screen, which the scrolling below handles.
		    Image[] lines =GlyphRenderer.wrapGlyphs(textOf((Card)cards.elementAt(tempIndex)),xClip*10);
		    xPos=(xClip-lines[0].getWidth())/2;


		    //give the entry an initial scroll direction
		    if(scrollDirections[tempIndex]==0) scrollDirections[tempIndex]=1;

		    //scroll the text if it overflows the screen
		    if (xClip-lines[0].getWidth()<0){ 

			//perform the relevant scrolling operation
			scrollOffsets[tempIndex]+=scrollDirections[tempIndex];

			//reverse the direction once the text has scrolled to either end
			if (scrollDirections[tempIndex]>0 && scrollOffsets[tempIndex]>-xPos) scrollDirections[tempIndex]=-1;
			else if (scrollDirections[tempIndex]<0 && scrollOffsets[tempIndex]<xPos) scrollDirections[tempIndex]=1;
			overflowing[tempIndex]=true;
		    }
		    else {
			overflowing[tempIndex]=false;
			scrollOffsets[tempIndex]=0;
		    }
				
		    g2.drawImage(lines[0],scrollOffsets[tempIndex]+xPos,yPos,Graphics.TOP | Graphics.LEFT);

		    yPos+=lines[0].getHeight();

		}	

	    }
	}
	catch(Exception e){
	    g2.setColor(0xff,0x00,0x00);
	    g2.drawString(e.toString(),0,0,Graphics.TOP | Graphics.LEFT);
	}
    }
    
    public final void commandAction(Command c, Displayable d){


	if (c==okCommand) {
	    stopThread();
	}

    }

    private String textOf(Card c){
	switch(mode){
	case 0:
	    return c.kanji;
	case 1:
	    return c.kana;
	case 2:
	    return c.romanji;
	case 3:
	    return c.meaning;
	}
	return null;
    }


    private void nextCard() {
	currentIndex++; 
	if (currentIndex>=deck.cards.size())  currentIndex=0;
		
    }

    private void previousCard(){
	currentIndex--;
	if (currentIndex<0) currentIndex=deck.cards.size()-1;
    }

    private void toggleKana(){
	mode=(mode==1)?0:1;
    }
    
    private void toggleRomanji(){
	mode=(mode==2)?0:2;
    }

    private void toggleMeaning(){
	// From mode 2, FIRE shows the meaning and FIRE again returns to mode 2; UP or DOWN while in
	// mode 3 switch straight to kana or romanji.
	if (mode==3) mode=savedMode;
	else{  savedMode=mode; mode=3; }
    }
    
    public final void keyPressed(int k){

	super.keyPressed(k);

	int ga = getGameAction(k);

	// Held so the animator never paints with a half-updated index or mode.
	synchronized(this){
	    switch (ga){
	    case Canvas.RIGHT:
		nextCard();
		break;
		
	    case Canvas.LEFT:
		previousCard();
		break;
	    
	    case Canvas.FIRE:
		toggleMeaning();
		break;

	    case Canvas.UP:
		toggleKana();
		break;

	    case Canvas.DOWN:
		toggleRomanji();
		break;
	    }
	}
    }
    
    public final void keyRepeated(int i){
		
	super.keyRepeated(i);
	// A held key therefore steps cards or toggles modes again on each repeat.
	keyPressed(i);
    }


    private static void clearScreen(Graphics g,int w,int h){
	g.setColor(0,0,0);
	g.fillRect(0,0,w,h);
    }

    /**
     * Stop the thread if the canvas is not visible.
     */
    public final void hideNotify() {
	running = false;
	animator = null;
    }

    /**
     * Start the thread once again.
     */
    public final void showNotify() {
	startThread();
    }

    /**
     * Start the thread.
     */
    private void startThread() {
	running = true;
	animator = new Thread(this);
	animator.start();
    }
    
    
    public final void run(){

	Graphics g1;
	running =true;
	g = getGraphics();

	int canvasW = getWidth();
	int canvasH = getHeight();

	Image backbuffer = Image.createImage(canvasW,canvasH);
	g1=backbuffer.getGraphics();

	clearScreen(g, canvasW, canvasH);
	flushGraphics();

	clearScreen(g1, canvasW, canvasH);

	// A loop whose canvas was hidden and shown again ends, leaving the new thread to draw.
	while (running && animator == Thread.currentThread()) {
	    synchronized(this){
		paintCards(g1);
		g.drawImage(backbuffer,canvasW/2,canvasH/2,Graphics.VCENTER |Graphics.HCENTER);
	    }	
	    // Flushed outside the lock: the flush waits for the event thread, which takes the lock for keys.
	    flushGraphics();
	    try		{ Thread.sleep(25); }
	    catch (InterruptedException ex)		{  stopThread(); } 
 

	}
    }
    
    private void stopThread(){
	// Waits for the animator to leave its loop before handing the display back.
	running =false;
	try		{  animator.join(); }
	catch (InterruptedException ex) { ex.printStackTrace(); } 
	FlashCardMidLet.setDisplay(returnScreen);

    }

}
