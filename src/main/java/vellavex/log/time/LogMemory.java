package vellavex.log.time;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.text.MessageFormat;
import java.text.NumberFormat;

/**
 * Helper to get and print the used memory.
 */
public class LogMemory {
    /**
     * Get the used memory.
     *
     * @return Used memory in KB.
     */
    public static String getUsedMemory() {

        final long usedMemoryInKB;
        // Integer division truncates, so 1,535 bytes reads as 1 KB. The default-locale format
        // groups digits, e.g. 12345 becomes "12,345" in English.
        usedMemoryInKB = LogMemory.getUsedHeapBytes() / 1024;

        // Return used memory with number format.
        return NumberFormat.getInstance().format(usedMemoryInKB);
    }

    /**
     * Get the used memory.
     *
     * @param needGC Boolean value whether to call gc or not.
     * @return Used memory in KB.
     */
    public static String getUsedMemory(boolean needGC) {

        final long usedMemoryInKB;

        // Run garbage collector if boolean is true;
        if (needGC) {
            LogMemory.requestGarbageCollection();
        }

        // Get used memory.
        usedMemoryInKB = LogMemory.getUsedHeapBytes() / 1024;

        // Return used memory with number format.
        return NumberFormat.getInstance().format(usedMemoryInKB);
    }

    /**
     * Print the used memory.
     */
    private static void printUsedMemory() {

        final long usedMemoryInKB;
        usedMemoryInKB = LogMemory.getUsedHeapBytes() / 1024;

        // Print used memory with number format.
        final String message = MessageFormat.format("Used Memory: {0}.", NumberFormat.getInstance().format(usedMemoryInKB));
        System.out.println(message);

    }

    /**
     * Gets used java heap bytes.
     *
     * @return the used bytes.
     */
    private static long getUsedHeapBytes() {
        // The used value still counts garbage not yet collected, so readings can drop between
        // calls.
        MemoryUsage memoryUsage = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();

        // Used memory = heap memory only.
        return memoryUsage.getUsed();
    }


    /**
     * Request garbage collection.
     * <p>
     * Not needed every time because the GC is handled by the JVM.
     * It can only be called via System.gc() which requests from the JVM to do its magic -> Take with a grain of salt.
     */
    private static void requestGarbageCollection() {

        // System.gc() is only a request the JVM may ignore, so a lower reading afterwards is not
        // guaranteed and the call can pause all threads.
        System.gc();
        System.gc();
        System.gc();
    }
}
