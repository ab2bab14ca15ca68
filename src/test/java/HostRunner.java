import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Starts the MIDlet as the host does, MicroEmulator's Headless with the MIDlet properties from
 * football.jad, and runs each test method on the copy of its class that the host's MIDlet class
 * loader holds, so that the test sees the game's own statics. That loader rewrites the game's
 * resource reads (the MIDP idiom "".getClass().getResourceAsStream) to the MIDlet's resources;
 * it also rewrites the test classes, whose reader takes no lambdas. An error the host logs during
 * a test (Engine's paint prints and swallows its exceptions) fails the test.
 */
public class HostRunner extends BlockJUnit4ClassRunner {
	private static ClassLoader midlet;
	private static final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

	public HostRunner(Class<?> test) throws InitializationError {
		super(test);
	}

	@Override
	protected Statement methodInvoker(final FrameworkMethod method, Object unused) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				Class<?> test = host().loadClass(getTestClass().getName());
				errors.clear();
				try {
					test.getMethod(method.getName()).invoke(test.getDeclaredConstructor().newInstance());
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
				if (!errors.isEmpty()) {
					throw new AssertionError("the game logged " + errors);
				}
			}
		};
	}

	private static ClassLoader host() throws Exception {
		if (midlet == null) {
			Logger.addAppender(new LoggerAppender() {
				public void append(LoggingEvent event) {
					if (event.getLevel() == LoggingEvent.ERROR) {
						errors.add(event.getMessage() + " " + event.getThrowable());
					}
				}
			});
			Headless.main(new String[] {"--rms", "memory", "--quiet", "--propertiesjad", "football.jad", "StarletFootball"});
			while (MIDletBridge.getCurrentMIDlet() == null) {
				Thread.sleep(10);
			}
			midlet = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		}
		return midlet;
	}
}
