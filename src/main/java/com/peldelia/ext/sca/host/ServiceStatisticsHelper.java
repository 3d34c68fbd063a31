/*
 * Static lookups over the SCA model. For a contribution, given as path or URL, it lists component
 * service names or the components themselves from SCAModelManager's map keyed by contribution URL.
 * It also lists the registered web service URLs and maps a component name to its contribution URL.
 * Path overloads convert through ContributionHelper.getURL and delegate, and a null URL or an
 * unknown contribution gives an empty list rather than null.
 */
package com.peldelia.ext.sca.host;

import com.peldelia.runtime.resource.impl.ContributionHelper;
import com.peldelia.sca.host.impl.SCAModelManager;
import com.peldelia.sca.host.webapp.WebAppServletHost;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;

import org.apache.tuscany.sca.assembly.Component;
import org.apache.tuscany.sca.assembly.ComponentService;

public class ServiceStatisticsHelper {

    public static List<String> getContributionServiceName(String contributionPath) {
        URL contributionURL = ContributionHelper.getURL(contributionPath);
        return getContributionServiceName(contributionURL);
    }

    public static List<String> getContributionServiceName(URL contributionURL) {
        List<String> result = new ArrayList<String>();
        if (contributionURL == null) {
            return result;
        }

        Map<URL, List<Component>> mapComponents = SCAModelManager.getAllServiceComponents();

        // Lookup is by URL key, so the URL must match the one the model stored for the
        // contribution.
        List<Component> listComponent = mapComponents.get(contributionURL);
        if (listComponent == null) {
            return result;
        }
        for (Component component : listComponent) {
            List<ComponentService> listComponentServices = component.getServices();
            // Components whose services list is null add nothing.
            if (listComponentServices == null) {
                continue;
            }
            for (ComponentService service : listComponentServices) {
                // Names are flattened across components: services [a] and [b, c] give [a, b, c].
                result.add(service.getName());
            }
        }
        return result;
    }

    public static List<Component> getContributionServiceComponents(String contributionPath) {
        URL contributionURL = ContributionHelper.getURL(contributionPath);
        return getContributionServiceComponents(contributionURL);
    }

    public static List<Component> getContributionServiceComponents(URL contributionURL) {
        if (contributionURL == null) {
            return new ArrayList<Component>();
        }
        Map<URL, List<Component>> mapComponents = SCAModelManager.getAllServiceComponents();
        List<Component> listComponent = mapComponents.get(contributionURL);
        if (listComponent != null) {
            // The list held in the map is returned as is, while both empty cases return a fresh
            // list.
            return listComponent;
        } else {
            return new ArrayList<Component>();
        }
    }

    public static List<String> getWebServiceURL() {
        Map<String, Servlet> maps = WebAppServletHost.getInstance().getWSservlets();
        List<String> allWSURL = new ArrayList<String>();
        // The servlet map's keys are the URLs, copied into a new list so callers do not hold a key
        // set view.
        allWSURL.addAll(maps.keySet());
        return allWSURL;
    }

    public static URL getContributionURL(String componentName) {
        return SCAModelManager.getComponentURL(componentName);
    }
}
