package VelreLia.Main;

import java.util.Arrays;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Loads the JNI class cLib once, by the application class loader, so that System.loadLibrary("VelreLia") runs once
 * per JVM however many Robolectric sandboxes there are; and leaves org.apache.http to httpclient 4.5.
 */
public class VRunner extends RobolectricTestRunner {
	public VRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/** LEGACY graphics (the tests') get RGB_565 pixel copies; NATIVE graphics (the start command's) has them. A test's @Config shadows stay. */
	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		Class<?>[] s = super.getExtraShadows(method);
		GraphicsMode g = getTestClass().getJavaClass().getAnnotation(GraphicsMode.class);
		if (g != null && g.value() == GraphicsMode.Mode.NATIVE) return s;
		Class<?>[] all = Arrays.copyOf(s, s.length + 1);
		all[s.length] = ShadowPixelBitmap.class;
		return all;
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		b.doNotAcquireClass("VelreLia.Main.cLib");
		b.doNotAcquirePackage("org.apache.http.");
		return b.build();
	}
}
