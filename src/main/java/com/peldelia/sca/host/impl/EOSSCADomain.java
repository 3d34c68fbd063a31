package com.peldelia.sca.host.impl;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.tuscany.sca.assembly.Component;
import org.apache.tuscany.sca.assembly.Composite;
import org.apache.tuscany.sca.contribution.Artifact;
import org.apache.tuscany.sca.contribution.Contribution;
import org.apache.tuscany.sca.host.embedded.impl.EmbeddedSCADomain;

/**
 * The embedded SCA domain, which also deploys and undeploys whole contributions: each
 * deployable composite of a contribution is included in the domain, built, activated and
 * started, and its components are registered with the model manager under the contribution's
 * URL.
 */
public class EOSSCADomain extends EmbeddedSCADomain {
	private Map<URL, List<Composite>> deployed = new ConcurrentHashMap<URL, List<Composite>>();

	public EOSSCADomain(ClassLoader runtimeClassLoader, String domainURI) {
		super(runtimeClassLoader, domainURI);
	}

	public synchronized void addContribution(URL url) {
		try {
			Contribution contribution = getContributionService().contribute(url.toString(), url, false);
			List<Composite> composites = new ArrayList<Composite>(contribution.getDeployables());
			// A contribution that names no deployables deploys every composite it holds.
			if (composites.isEmpty()) {
				for (Artifact artifact : contribution.getArtifacts()) {
					if (artifact.getModel() instanceof Composite) {
						composites.add((Composite) artifact.getModel());
					}
				}
			}
			List<Component> components = new ArrayList<Component>();
			for (Composite composite : composites) {
				getDomainComposite().getIncludes().add(composite);
				buildComposite(composite);
				components.addAll(composite.getComponents());
			}
			for (Composite composite : composites) {
				getCompositeActivator().activate(composite);
				getCompositeActivator().start(composite);
			}
			deployed.put(url, composites);
			SCAModelManager.register(url, components);
		} catch (Exception e) {
			throw new IllegalStateException("cannot deploy contribution " + url, e);
		}
	}

	public synchronized void removeContribution(URL url) {
		List<Composite> composites = deployed.remove(url);
		SCAModelManager.unregister(url);
		if (composites == null) {
			return;
		}
		try {
			for (Composite composite : composites) {
				getCompositeActivator().stop(composite);
				getCompositeActivator().deactivate(composite);
				getDomainComposite().getIncludes().remove(composite);
			}
			getContributionService().remove(url.toString());
		} catch (Exception e) {
			throw new IllegalStateException("cannot undeploy contribution " + url, e);
		}
	}
}
