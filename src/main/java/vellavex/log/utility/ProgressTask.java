package vellavex.log.utility;

/**
 * Simple interface to provide current progress between an arbitrary minimum
 * and an arbitrary maximum.
 */
public interface ProgressTask {
    /**
     * @return arbitrary task minimum
     */
    public abstract int getMinimum();

    /**
     * @return arbitrary task maximum
     */
    public abstract int getMaximum();

    /**
     * @return current task progress
     */
    public abstract int getValue();

}
