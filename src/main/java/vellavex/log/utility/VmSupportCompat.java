package vellavex.log.utility;

import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Java 8/9 compat class for VMSupport. The VMSupport class is located in sun.misc on Java 8 and in jdk.internal.vm
 * otherwise. Reflection is used because these internal classes are not accessible at compile time.
 */
public class VmSupportCompat {

    public static Properties getAgentProperties() {
        final String jre = System.getProperty("java.vm.specification.version");
        try {
            // Only the exact spec version "1.8" selects sun.misc. Every other value, including 9
            // and later, uses jdk.internal.vm.
            Class<?> vmSupport = Class.forName("1.8".equals(jre) ? "sun.misc.VMSupport" : "jdk.internal.vm.VMSupport");
            Method getAgentProperties = vmSupport.getDeclaredMethod("getAgentProperties");
            getAgentProperties.setAccessible(true);
            return (Properties) getAgentProperties.invoke(null);
        } catch (ReflectiveOperationException e) {
            // All reflection failures are rethrown unchecked, so callers need no checked exception
            // handling.
            throw new RuntimeException(e);
        }
    }

}
