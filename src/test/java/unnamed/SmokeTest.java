package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import com.elmeno.ui.FlashCardMidLet;

@RunWith(EmulatorRunner.class)
public class SmokeTest {
	@Test
	public void starts() throws Exception {
		FlashCardMidLet m = (FlashCardMidLet) MIDletBridge.getCurrentMIDlet();
		for (int i = 0; i < 50; i++) { System.out.println(Display.getDisplay(m).getCurrent()); Thread.sleep(100); if (Display.getDisplay(m).getCurrent() instanceof FlashCanvas) break; }
		assertTrue(Display.getDisplay(m).getCurrent() instanceof FlashCanvas);
	}
}
