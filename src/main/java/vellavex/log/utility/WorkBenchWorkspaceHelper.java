package vellavex.log.utility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.URIUtil;

/**
 * Resolves files against the workspace root, the Eclipse instance location given by the property
 * "osgi.instance.area" (a file URL, encoded or not, or a path).
 */
public class WorkBenchWorkspaceHelper {

	private static final String INSTANCE_AREA = "osgi.instance.area";

	/**
	 * @throws IllegalStateException when there is no workspace.
	 */
	private static File getWorkspaceRoot() {
		final String instanceArea = System.getProperty(INSTANCE_AREA);
		if (instanceArea == null || instanceArea.isEmpty()) {
			throw new IllegalStateException("No workspace: " + INSTANCE_AREA + " is not set");
		}
		if (!instanceArea.startsWith("file:")) {
			return new File(instanceArea);
		}
		try {
			return new File(URI.create(instanceArea));
		} catch (IllegalArgumentException e) {
			// Eclipse's launcher sets the area unencoded, e.g. "file:/home/u/my ws/".
			try {
				return URIUtil.toFile(URIUtil.toURI(new URL(instanceArea)));
			} catch (MalformedURLException | URISyntaxException ex) {
				throw new IllegalStateException("No workspace: " + INSTANCE_AREA + " is " + instanceArea, ex);
			}
		}
	}

	/**
	 * @param projectName the name of the project (folder) in the workspace.
	 * @return the project's folder in the workspace.
	 */
	public static File getProjectAsFile(String projectName) {
		return new File(getWorkspaceRoot(), projectName);
	}

	/**
	 * @param path the path relative to the workspace root.
	 * @param monitor the progress monitor.
	 * @return the file at the path in the workspace.
	 */
	public static File getFileInWorkspaceResourceAsFile(String path, IProgressMonitor monitor) {
		return new File(getWorkspaceRoot(), path);
	}
}
