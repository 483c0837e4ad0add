package unnamed;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.MIDletEntry;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Test helper: starts the MIDlet once in MicroEmulator's headless mode, then runs each test class
 * through the MIDlet's class loader, so the tests share classes and resources with the running
 * MIDlet.
 */
public class EmulatorRunner extends Runner {

	/**
	 * Classes the tests share with the emulator and JUnit; the last is the superclass of the
	 * accessors that the JVM generates for often used reflective calls.
	 */
	private static final String[] SHARED_CLASSES = { "org.junit.Test", "org.junit.Assert", "org.junit.Before",
		"org.junit.runner.RunWith", "org.microemu.MIDletBridge", "org.microemu.MIDletAccess",
		"org.microemu.MicroEmulator", "org.microemu.DisplayAccess", "jdk.internal.reflect.MethodAccessorImpl" };

	/**
	 * Static, so the MIDlet is started once for the whole JVM.
	 */
	private static boolean started = false;
	private static MIDletClassLoader loader = null;

	private final Runner delegate;

	public EmulatorRunner(Class<?> testClass) throws Exception {
		// Loading the test through the MIDlet's loader makes Card and the other classes resolve to
		// the ones the MIDlet uses. A class from another loader would fail casts such as Card[].
		delegate = new BlockJUnit4ClassRunner(start().loadClass(testClass.getName()));
	}

	/**
	 * Synchronized, so runners built at the same time start the emulator only once.
	 */
	private static synchronized MIDletClassLoader start() throws Exception {
		if (!started) {
			started = true;
			// Uses a memory record store so settings do not persist between runs. The test classes
			// are on the app classpath so the MIDlet's loader can find them.
			Headless.main(new String[] { "--quiet", "--rms", "memory", "--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF",
				"--appclasspath", "target/classes" + File.pathSeparator + "target/test-classes",
				"com.elmeno.ui.FlashCardMidLet" });
			// Waits up to 100 times 100 ms, about 10 s, for the MIDlet to start.
			for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) Thread.sleep(100);
			// Lists the MIDlet in the emulator's launcher, as a suite jar would, so a test can start it
			// again after Exit.
			Launcher.addMIDletEntry(new MIDletEntry("FlashCards", MIDletBridge.getCurrentMIDlet().getClass()));
		}
		// A MIDlet started again after Exit comes with a class loader of its own.
		if (loader != MIDletResourceLoader.classLoader) {
			loader = (MIDletClassLoader) MIDletResourceLoader.classLoader;
			// Repeated for every new loader, because the setting belongs to the loader instance.
			for (int i = 0; i < SHARED_CLASSES.length; i++) loader.disableClassPreporcessing(SHARED_CLASSES[i]);
		}
		return loader;
	}

	public Description getDescription() {
		return delegate.getDescription();
	}

	public void run(RunNotifier notifier) {
		delegate.run(notifier);
	}
}
