package harness;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The start's runner: Robolectric as for the tests, but with the app's own packages (those of
 * src/main/java) instrumented, so the app's reads of the wall clock (System.currentTimeMillis,
 * nanoTime) go through the phone's one clock, which wait, a tap and a typed key move. The
 * library's material R and com.zalbetia (native methods, which instrumentation would empty) stay
 * as they are. Calendar.getInstance and the task library's delays follow the same clock
 * (PhoneTime).
 */
public class StartRunner extends RobolectricTestRunner {
    public StartRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> all = new ArrayList<>(super.findInterceptors());
        all.add(new PhoneTime());
        return all;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        b.addInstrumentedPackage("com.gclub.global.lib.task.");
        String[] top = new File("src/main/java").list();
        for (String p : top == null ? new String[0] : top) {
            if (!p.equals("com")) {
                b.addInstrumentedPackage(p + ".");
                continue;
            }
            for (String c : new File("src/main/java/com").list()) {
                if (!c.equals("google") && !c.equals("zalbetia")) b.addInstrumentedPackage("com." + c + ".");
            }
        }
        return b.build();
    }
}
