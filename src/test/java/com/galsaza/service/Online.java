package com.galsaza.service;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * The online stand-in (stubs/java/online) in its own JVM, serving every host of stubs/hosts, which
 * the tests' JVM resolves through -Djdk.net.hosts.file (pom.xml); its requests go to target/online.log.
 */
public class Online {
	private final Process process;

	public Online() throws Exception {
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), "-cp", cp,
				"online.OnlineStandIn", "stubs/hosts", "stubs/online").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		PrintWriter log = new PrintWriter(new FileWriter("target/online.log", true), true);
		for (String line; !"READY".equals(line = out.readLine());)
			if (line == null)
				fail("online stand-in did not start");
			else
				log.println(line);
		new Thread(() -> out.lines().forEach(log::println)).start();
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
