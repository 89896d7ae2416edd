package VelreLia.Main;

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

	/** LEGACY graphics (the tests') get RGB_565 pixel copies; NATIVE graphics (the start command's) has them. */
	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		GraphicsMode g = getTestClass().getJavaClass().getAnnotation(GraphicsMode.class);
		return g != null && g.value() == GraphicsMode.Mode.NATIVE ? new Class<?>[0] : new Class<?>[] { ShadowPixelBitmap.class };
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		b.doNotAcquireClass("VelreLia.Main.cLib");
		b.doNotAcquirePackage("org.apache.http.");
		return b.build();
	}
}
