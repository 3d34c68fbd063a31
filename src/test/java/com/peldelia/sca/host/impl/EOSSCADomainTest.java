package com.peldelia.sca.host.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peldelia.sca.http.service.meta.ComponentIntrospectorFactory;
import com.peldelia.sca.http.service.meta.IOperation;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.tuscany.sca.assembly.Component;
import org.apache.tuscany.sca.assembly.ComponentService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EOSSCADomainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deploysContributionAndCallsItsComponent() throws Exception {
		File dir = tmp.newFolder("greeting");
		Files.write(new File(dir, "greeter.composite").toPath(), ("<composite xmlns='http://www.osoa.org/xmlns/sca/1.0'"
				+ " targetNamespace='urn:test' name='greeter'><component name='GreeterComponent'>"
				+ "<implementation.java class='" + GreeterImpl.class.getName() + "'/></component></composite>")
				.getBytes(StandardCharsets.UTF_8));
		URL url = dir.toURI().toURL();
		EOSSCADomain domain = new EOSSCADomain(getClass().getClassLoader(), "http://localhost/test-domain");
		domain.start();
		try {
			domain.addContribution(url);
			assertEquals("Hello SCA", domain.getService(Greeter.class, "GreeterComponent").greet("SCA"));
			assertEquals(url, SCAModelManager.getComponentURL("GreeterComponent"));
			List<Component> components = SCAModelManager.getAllServiceComponents().get(url);
			ComponentService service = components.get(0).getServices().get(0);
			IOperation[] ops = ComponentIntrospectorFactory.createComponentIntrospector(components.get(0), service.getName())
					.getAllOperations(service);
			assertEquals("greet", ops[0].getName());
			assertEquals(String.class, ops[0].getParamTypes()[0].getTypeClass());
			domain.removeContribution(url);
			assertNull(SCAModelManager.getComponentURL("GreeterComponent"));
		} finally {
			domain.close();
		}
	}
}
