/*
 * Writes diagnostic dumps of the OSGi runtime to the log: declarative-services component states,
 * bundle states and registered services. The component dump fetches the ServiceComponentRuntime
 * through this bundle's context and walks every bundle's component descriptions, optionally
 * keeping only those that advertise a given service interface. For each configuration it appends
 * the state plus the satisfied, unsatisfied and remaining references into one StringBuilder, which
 * is logged and printed once at the end. The bundle and service dumps instead emit one line per
 * item as they go. All entry points rely on LogActivator.getDefault() returning a bundle with a
 * usable bundle context.
 */
package vellavex.log;

import java.util.HashMap;

import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.osgi.service.resolver.DisabledInfo;
import org.eclipse.osgi.service.resolver.PlatformAdmin;
import org.eclipse.osgi.service.resolver.State;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.runtime.ServiceComponentRuntime;
import org.osgi.service.component.runtime.dto.ComponentConfigurationDTO;
import org.osgi.service.component.runtime.dto.ComponentDescriptionDTO;
import org.osgi.service.component.runtime.dto.ReferenceDTO;
import org.osgi.service.component.runtime.dto.SatisfiedReferenceDTO;
import org.osgi.service.component.runtime.dto.UnsatisfiedReferenceDTO;

/**
 * Holds only static methods and keeps no state between calls; each dump looks up the services it
 * needs afresh.
 */
public class OSGiLogger {

    public static void dumpOSGiComponentStates() {
        Log.printInfoText("All OSGi Component States");
        // Passing null turns off the service-interface filter in dumpBundle, so every component of
        // every bundle is written.
        dumpOSGiComponentStates(null);
    }

    /**
     * When serviceClass is given, only components whose description lists its fully qualified name
     * among serviceInterfaces are dumped. If no ServiceComponentRuntime is registered, nothing is
     * written at all. The whole dump is built first and then sent to both logInfoText and
     * printInfoText, so a large system yields one large message rather than many small ones.
     */
    public static void dumpOSGiComponentStates(Class<?> serviceClass) {
        BundleContext bundleContext = LogActivator.getDefault().getBundle().getBundleContext();
        ServiceReference<ServiceComponentRuntime> serviceComponentRuntimeReference = bundleContext
                .getServiceReference(ServiceComponentRuntime.class);
        if (serviceComponentRuntimeReference != null) {
            String serviceClassname = (serviceClass != null) ? serviceClass.getName() : null;
            ServiceComponentRuntime serviceComponentRuntime = bundleContext.getService(serviceComponentRuntimeReference);
            StringBuilder logDump = new StringBuilder();
            for (Bundle bundle : bundleContext.getBundles()) {
                dumpBundle(serviceComponentRuntime, bundle, serviceClassname, logDump);
            }
            Log.logInfoText(logDump.toString());
            Log.printInfoText(logDump.toString());
            // Balances the getService call above, so this bundle's use of the runtime service is
            // released once the text is built.
            bundleContext.ungetService(serviceComponentRuntimeReference);
        }
    }

    private static void dumpBundle(ServiceComponentRuntime serviceComponentRuntime, Bundle bundle,
            String serviceClassname, StringBuilder logDump) {
        // Each matching description gets its own bundle header line, so a bundle with three
        // matching components shows its header three times, and bundles with none add nothing.
        for (ComponentDescriptionDTO componentDescriptionDTO : serviceComponentRuntime
                .getComponentDescriptionDTOs(bundle)) {
            if ((serviceClassname == null)
                    || shouldDumpComponentDescriptionDTO(serviceClassname, componentDescriptionDTO)) {
                logDump.append("\nLogging OSGI Component state for bundle:\t").append(bundle);
                dumpComponentState(serviceComponentRuntime, componentDescriptionDTO, logDump);
            }
        }
    }

    /**
     * Uses an exact, case-sensitive match on the class name; a component that registers no
     * services (null serviceInterfaces) never matches a filter.
     */
    private static boolean shouldDumpComponentDescriptionDTO(String serviceClassname,
            ComponentDescriptionDTO componentDescriptionDTO) {
        if (componentDescriptionDTO.serviceInterfaces != null) {
            for (String service : componentDescriptionDTO.serviceInterfaces) {
                if (service.equals(serviceClassname)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private static void dumpComponentState(ServiceComponentRuntime serviceComponentRuntime,
            ComponentDescriptionDTO componentDescriptionDTO, StringBuilder logDump) {
        dumpComponentDescriptionDTO(componentDescriptionDTO, logDump);
        // When a description has no configurations, only its description lines are written.
        for (ComponentConfigurationDTO componentConfigurationDTO : serviceComponentRuntime
                .getComponentConfigurationDTOs(componentDescriptionDTO)) {
            // Built anew for each configuration, since the dumps below remove references from it.
            HashMap<String, ReferenceDTO> allReferenceDTOs = collectReferenceDTOs(componentDescriptionDTO);
            dumpComponentConfigurationDTO(logDump, componentConfigurationDTO);
            // dump the satisfied and remove the references
            dumpAndRemoveSatisfiedReferences(logDump, componentConfigurationDTO, allReferenceDTOs);
            // dump the unsatisfied and remove the references
            dumpAndRemoveUnsatisfiedReferences(logDump, componentConfigurationDTO, allReferenceDTOs);
            // dump the remaining references
            logDump.append("\n\t\t\tRemaining references = {");
            // Whatever is left was named by the description but appeared in neither list. For
            // example, with references a, b and c, where the configuration reports a as satisfied
            // and b as unsatisfied, only c is printed here.
            for (ReferenceDTO referenceDTO : allReferenceDTOs.values()) {
                dumpReference(logDump, referenceDTO);
            }
            logDump.append("\n\t\t\t\t}");
        }
    }

    private static void dumpComponentDescriptionDTO(ComponentDescriptionDTO componentDescriptionDTO,
            StringBuilder logDump) {
        logDump.append("\n\tComponent description:\t");
        logDump.append(componentDescriptionDTO.name);
        if (componentDescriptionDTO.serviceInterfaces != null) {
            logDump.append("\n\t\tServices = {");
            // Names are separated by single spaces with no trailing space, giving output such as
            // {A B}.
            for (int i = 0; i < componentDescriptionDTO.serviceInterfaces.length; i++) {
                String service = componentDescriptionDTO.serviceInterfaces[i];
                logDump.append(service);
                if ((i + 1) < componentDescriptionDTO.serviceInterfaces.length) {
                    logDump.append(' ');
                }
            }
            logDump.append("}");
        }
    }

    /**
     * Keys are reference names, so a later reference with a duplicate name replaces an earlier
     * one. A null references array yields an empty map, and the dump then lists no remaining
     * references.
     */
    private static HashMap<String, ReferenceDTO> collectReferenceDTOs(ComponentDescriptionDTO componentDescriptionDTO) {
        ReferenceDTO[] referenceDTOs = componentDescriptionDTO.references;
        HashMap<String, ReferenceDTO> result = new HashMap<String, ReferenceDTO>();
        if (referenceDTOs == null) {
            return result;
        }
        for (ReferenceDTO reference : referenceDTOs) {
            result.put(reference.name, reference);
        }
        return result;
    }

    private static void dumpComponentConfigurationDTO(StringBuilder logDump,
            ComponentConfigurationDTO componentConfigurationDTO) {
        // Values follow their labels with no separator, for example "Component configuration:7".
        logDump.append("\n\t\tComponent configuration:").append(componentConfigurationDTO.id);
        logDump.append("\tstate:").append(getStateStringRepresentation(componentConfigurationDTO.state));
        logDump.append("\tfailure:").append(componentConfigurationDTO.failure);
        logDump.append("\n\t\t\tService reference:").append(componentConfigurationDTO.service);
    }

    private static void dumpAndRemoveSatisfiedReferences(StringBuilder logDump,
            ComponentConfigurationDTO componentConfigurationDTO, HashMap<String, ReferenceDTO> allReferences) {
        if (componentConfigurationDTO.satisfiedReferences != null) {
            logDump.append("\n\t\t\tSatisfied references = {");
            for (SatisfiedReferenceDTO satisfiedReferenceDTO : componentConfigurationDTO.satisfiedReferences) {
                // remove both looks up the full ReferenceDTO and drops it from the remaining set;
                // a name absent from the map returns null, which dumpReference reports as a null
                // reference.
                ReferenceDTO referenceDTO = allReferences.remove(satisfiedReferenceDTO.name);
                dumpReference(logDump, referenceDTO);
            }
            logDump.append("\n\t\t\t\t}");
        }
    }

    private static void dumpAndRemoveUnsatisfiedReferences(StringBuilder logDump,
            ComponentConfigurationDTO componentConfigurationDTO, HashMap<String, ReferenceDTO> allReferences) {
        if (componentConfigurationDTO.unsatisfiedReferences != null) {
            logDump.append("\n\t\t\tUnsatisfied references = {");
            for (UnsatisfiedReferenceDTO unsatisfiedReferenceDTO : componentConfigurationDTO.unsatisfiedReferences) {
                // Works like the satisfied pass, so a name already removed there or missing from
                // the description prints as a null reference.
                ReferenceDTO referenceDTO = allReferences.remove(unsatisfiedReferenceDTO.name);
                dumpReference(logDump, referenceDTO);
            }
            logDump.append("\n\t\t\t\t}");
        }
    }

    /**
     * Prints the description-level details of one reference. It tolerates null because the map
     * lookups in the two passes above can miss.
     */
    private static void dumpReference(StringBuilder logDump, ReferenceDTO reference) {
        if (reference != null) {
            logDump.append("\n\t\t\t\t").append(reference.name);
            logDump.append("\t").append(reference.interfaceName);
            logDump.append("\n\t\t\t\t\tcardinality:").append(reference.cardinality);
            logDump.append("\tcollection type:").append(reference.collectionType);
            logDump.append("\tfield:").append(reference.field);
            logDump.append("\tpolicy:").append(reference.policy);
            logDump.append("\tscope:").append(reference.scope);
            logDump.append("\ttarget:").append(reference.target);
        } else {
            logDump.append("\n\t\t\t\tnull reference found!");
        }
    }

    /**
     * Turns the component configuration state constants into readable text; any other value yields
     * "Unknown".
     */
    public static String getStateStringRepresentation(int state) {
        String result = "Unknown";
        switch (state) {
        case (ComponentConfigurationDTO.ACTIVE):
            result = "Active";
            break;
        case (ComponentConfigurationDTO.FAILED_ACTIVATION):
            result = "Failed activation";
            break;
        case (ComponentConfigurationDTO.SATISFIED):
            result = "Satisfied";
            break;
        case (ComponentConfigurationDTO.UNSATISFIED_CONFIGURATION):
            result = "Unsatisfied configuration";
            break;
        case (ComponentConfigurationDTO.UNSATISFIED_REFERENCE):
            result = "Unsatisfied reference";
            break;
        }
        return result;
    }

	/**
	 * Labels are padded to 12 characters so the bundle names printed after them line up. An
	 * unrecognised state is shown as its hexadecimal value without padding.
	 */
	private static String getStateName(Bundle bundle) {
		int state = bundle.getState();
		switch (state) {
		case Bundle.ACTIVE:
			return "ACTIVE      ";
		case Bundle.INSTALLED:
			// An installed bundle that the resolver state marks as disabled is shown as <DISABLED>
			// instead of INSTALLED.
			if (isDisabled(bundle)) {
				return "<DISABLED>  ";
			}
			return "INSTALLED   ";
		case Bundle.RESOLVED:
			return "RESOLVED    ";
		case Bundle.STARTING:
			return "STARTING    ";
		case Bundle.STOPPING:
			return "STOPPING    ";
		case Bundle.UNINSTALLED:
			return "UNINSTALLED ";
		default:
			return Integer.toHexString(state);
		}
	}

	/**
	 * Looks up PlatformAdmin by class name on every call; a missing reference or service object
	 * counts as not disabled. The finally block releases the service even on the early returns.
	 */
	private static boolean isDisabled(Bundle bundle) {
		ServiceReference<?> platformAdminReference = null;
		try {
			platformAdminReference = LogActivator.getDefault().getBundle().getBundleContext()
					.getServiceReference(PlatformAdmin.class.getName());
			if (platformAdminReference == null) {
				return false;
			}
			PlatformAdmin platformAdmin = (PlatformAdmin) LogActivator.getDefault().getBundle().getBundleContext()
					.getService(platformAdminReference);
			if (platformAdmin == null) {
				return false;
			}
			// Requests the non-mutable resolver state, since this only reads it.
			State state = platformAdmin.getState(false);
			BundleDescription bundleDescription = state.getBundle(bundle.getBundleId());
			DisabledInfo[] disabledInfos = state.getDisabledInfos(bundleDescription);
			// Any DisabledInfo entry counts, whatever policy recorded it.
			return disabledInfos != null && disabledInfos.length != 0;
		} finally {
			if (platformAdminReference != null) {
				LogActivator.getDefault().getBundle().getBundleContext().ungetService(platformAdminReference);
			}
		}
	}

	/**
	 * Writes one line per bundle: its id, the padded state, and either symbolicName_version or,
	 * when the bundle has no symbolic name, its toString().
	 */
	public static void dumpOSGiBundleStates() {
		BundleContext bundleContext = LogActivator.getDefault().getBundle().getBundleContext();
		for (Bundle bundle : bundleContext.getBundles()) {
			String label = bundle.getSymbolicName();
			if (label == null || label.length() == 0) {
				label = bundle.toString();
			} else {
				label += "_" + bundle.getVersion();
			}
			// getStateName is evaluated separately for the log line and the print line, so the
			// PlatformAdmin lookup for an installed bundle runs twice.
			Log.logInfoText(bundle.getBundleId() + "\t" + getStateName(bundle) + label);
			Log.printInfoText(bundle.getBundleId() + "\t" + getStateName(bundle) + label);
		}
	}

	@SuppressWarnings("rawtypes")
	public static void dumpServices() {
		BundleContext context = LogActivator.getDefault().getBundle().getBundleContext();
		ServiceReference[] services = null;
		try {
			services = context.getServiceReferences((String) null, null);
		} catch (InvalidSyntaxException e) {
			Log.logException("Failed to dump services", e);
		}
		if (services != null) {
			for (ServiceReference<?> serviceReference : services) {
				Log.printInfoText(serviceReference.toString());
				Log.printInfoText("Registered by " + serviceReference.getBundle().toString());
				Bundle[] users = serviceReference.getUsingBundles();
				// getUsingBundles returns null when no bundle uses the service, so the "Used by
				// bundles" header only appears for services with at least one user.
				if (users != null) {
					Log.printInfoText("Used by bundles");
					for (Bundle bundle : users) {
						Log.printInfoText(bundle.toString());
					}
				}
			}
		}
	}

}
