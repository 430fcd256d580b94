package vellavex.log;

public enum LogLevelEnum {
    EXCEPTION("Exception"), ERROR("Error"), WARNING("Warning"), ALL("All");

    private String _displayName;

    LogLevelEnum(String displayName) {
        _displayName = displayName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    /**
     * Prints the display name, e.g. "Warning" rather than the constant name WARNING.
     */
    @Override
    public String toString() {
        return getDisplayName();
    }

    /**
     * Retrieve the level with the given display name ignoring the case.
     *
     * @param name
     *            The name for which the {@code LogLevelEnum} shall be
     *            retrieved.
     * @return The {@code LogLevelEnum} is returned. If there is no
     *         {@code LogLevelEnum} found for the given name, {@code null} is
     *         returned.
     */
    public static LogLevelEnum getIgnoringCase(String name) {
        // Matches the display name, not the constant name; "warning" and "WARNING" both give
        // WARNING.
        if (name == null)
            return null;
        for (LogLevelEnum level : values()) {
            if (name.equalsIgnoreCase(level.getDisplayName()))
                return level;
        }
        return null;
    }
}
