/*
 * Checks that VelocityUtil.buildFile renders a template into a file whose parent folders do not
 * yet exist. The engine loads templates from an in-memory string repository and logs nowhere, so
 * no template file on disk and no logging setup are needed.
 */
package com.ai.abc.studio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.StringResourceLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VelocityUtilTest {
	@Test
	void buildFileCreatesMissingFoldersAndRendersTheTemplate(@TempDir Path dir) throws Exception {
		VelocityEngine ve = new VelocityEngine();
		ve.setProperty(RuntimeConstants.RESOURCE_LOADER, "string");
		ve.setProperty("string.resource.loader.class", StringResourceLoader.class.getName());
		ve.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, new NullLogChute());
		ve.init();
		// getTemplate can find hello.vm only because it was put into the string loader's
		// repository first.
		StringResourceLoader.getRepository().putStringResource("hello.vm", "Hello $name");
		Template template = ve.getTemplate("hello.vm");
		VelocityContext ctx = new VelocityContext();
		ctx.put("name", "World");

		// Neither a nor b exists under the temporary folder, so the write succeeds only if
		// buildFile creates them.
		File out = dir.resolve("a/b/hello.txt").toFile();
		VelocityUtil.buildFile(template, ctx, out.getPath());

		assertEquals("Hello World", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}
}
