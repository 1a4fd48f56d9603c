/*
 * Renders Velocity templates either to a file on disk or into a MemoryFile. buildFile merges a
 * Template the caller has already loaded into a named file. buildFromVM builds its own engine on
 * each call and evaluates template text read from the classpath into a byte array.
 */
package com.ai.abc.studio.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class VelocityUtil {

	private VelocityUtil() {
	}

	static Logger logger = LogManager.getLogger(VelocityUtil.class.getName());

	public static void buildFile(Template template, VelocityContext ctx, String fileName) throws FileNotFoundException {

		File file = new File(fileName);
		File parent = file.getParentFile();
		// Missing parent folders are created first, because PrintWriter(fileName) throws
		// FileNotFoundException when the folder does not exist. The parent is null for a bare file
		// name, which is then written to the working directory.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		 
		// Opening a PrintWriter on an existing path truncates the file, so any earlier content is
		// replaced.
		try (PrintWriter writer = new PrintWriter(fileName)) {
			template.merge(ctx, writer);
			writer.flush();
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
			throw e;
		}
	}

	public static MemoryFile buildFromVM(String fileName, VelocityContext ctx, String templateFile)
			throws IOException {
		// A new engine is made for each call, so no engine state is shared between calls. Its
		// logging is sent to NullLogChute and so discarded.
		VelocityEngine ve = new VelocityEngine();
		ve.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
		ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
		ve.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, new NullLogChute());
		ve.init();

		String strContent = null;
		try (StringWriter writer = new StringWriter();
				InputStream resourceAsStream = VelocityUtil.class.getClassLoader().getResourceAsStream(templateFile);
				InputStreamReader inputStreamReader = new InputStreamReader(resourceAsStream)) {
			// The template text is given as a reader and evaluated directly, and "ERROR" is the
			// log tag that labels any messages.
			ve.evaluate(ctx, writer, "ERROR", inputStreamReader);
			// The rendered text is taken before try-with-resources closes the writer.
			strContent = writer.toString();
			writer.flush();
		} catch (ResourceNotFoundException | ParseErrorException | MethodInvocationException | IOException e) {
			logger.error(e.getMessage());
			throw e;
		}

		MemoryFile memoryFile = new MemoryFile();
		memoryFile.fileName = fileName;
		// Both the reader above and getBytes use the platform default charset, so non-ASCII output
		// depends on the JVM settings.
		memoryFile.content = strContent.getBytes();
		return memoryFile;
	}

}
