/*
 * Holds shared string constants: one metric project name and four folder names (managed files,
 * files, templates, rich texts), all compile-time values.
 */
package vellavex.log;

public final class GlobalWorkSpaceConstants {
	public static final String METRIC_TEMP_PROJECT_NAME = "vellavex.metric.ee.temp.calc";
	public static final String MANAGED_FILES_FOLDER_NAME = "managedFiles";
	public static final String FILES_FOLDER_NAME = "files";
	public static final String TEMPLATES_FOLDER_NAME = "templates";
	public static final String RICHTEXTS_FOLDER_NAME = "richtexts";
}
