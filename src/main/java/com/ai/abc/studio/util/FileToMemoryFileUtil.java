/*
 * Loads files from the classpath into MemoryFile objects, each paired with the path it should have
 * in the generated output. Each fixed copy method maps one resource under vuetemplate to a
 * project-relative path and calls copyFile(String, String). That method finds the resource and
 * passes the File to copyFile(String, File), which reads all of its bytes. copyDirectoryFiles
 * walks a classpath folder recursively and adds every non-.vm file to a single list that all
 * levels share.
 */
package com.ai.abc.studio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.ResourceUtils;

public class FileToMemoryFileUtil {

	public static MemoryFile copyPackageJson() throws Exception {
		String fileName = "package.json";
		String templateFile = "vuetemplate/package.json";
		return copyFile(fileName, templateFile);
	}
	public static MemoryFile copyMainJs() throws Exception {
		String fileName = "src/main.js";
		String templateFile = "vuetemplate/main.js";
		return copyFile(fileName, templateFile);
	}
	public static MemoryFile copyIndexHtml() throws Exception {
		String fileName = "index.html";
		String templateFile = "vuetemplate/index.html";
		return copyFile(fileName, templateFile);
	}
	public static MemoryFile copyAppVue() throws Exception {
		String fileName = "src/App.vue";
		String templateFile = "vuetemplate/App.vue";
		return copyFile(fileName, templateFile);
	}	
	public static MemoryFile copyEslintignore() throws Exception {
		String fileName = ".eslintignore";
		String templateFile = "vuetemplate/.eslintignore";
		return copyFile(fileName, templateFile);
	}	
	public static MemoryFile copyLogo() throws Exception {
		String fileName = "src/assets/asiainfo.png";
		String templateFile = "vuetemplate/asiainfo.png";
		return copyFile(fileName, templateFile);
	}			
	public static MemoryFile copyFile(String fileName, String templateFile) throws IOException {
		ClassLoader classLoader = VelocityUtil.class.getClassLoader();
		// The resource is found through the class loader of VelocityUtil, and Spring's
		// ResourceUtils.getFile needs it to be a plain file on disk, not an entry inside a jar.
		File source = ResourceUtils.getFile(classLoader.getResource(templateFile));
		return copyFile(fileName, source);
	}

	public static MemoryFile copyFile(String fileName, File source) throws IOException {
		// The buffer is sized from the file length cast to int, so the whole file is held in
		// memory.
		byte[] sourceBytes = new byte[(int) source.length()];

		FileInputStream sourceInputStream = new FileInputStream(source);
		sourceInputStream.read(sourceBytes);
		sourceInputStream.close();

		MemoryFile memoryFile = new MemoryFile();
		// fileName is the output path given by the caller, not the name of the source file.
		memoryFile.fileName = fileName;
		memoryFile.content = sourceBytes;
		return memoryFile;
	}

	/**
	 * copy the files in the source folder to the target folder
	 * 
	 * @param targetFolder
	 * @param sourceFolder
	 * @param memFiles
	 * @return List<MemoryFile>
	 * @throws IOException
	 */	
	public static List<MemoryFile> copyDirectoryFiles(String targetFolder, String sourceFolder, List<MemoryFile> memFiles) throws IOException {
		// A null list starts a new one, and the same list is passed down the recursion so all
		// levels add into it.
		if (null==memFiles)
			memFiles = new ArrayList<MemoryFile>();
		
		ClassLoader classLoader = VelocityUtil.class.getClassLoader();
		URL resource = classLoader.getResource(sourceFolder);
		File folder = ResourceUtils.getFile(resource);
		System.out.println(folder.getName());
		// Example: with sourceFolder "a" holding x.js and a subfolder b holding y.vm and z.css,
		// and targetFolder "t", the entries are "t/x.js" and "t/b/z.css", and y.vm is left out.
		for (File fileEntry : folder.listFiles()) {
			if (fileEntry.isFile()) {
				if (!fileEntry.getName().endsWith(".vm")) {
					MemoryFile file = copyFile(targetFolder + "/" + fileEntry.getName(), fileEntry);
					memFiles.add(file);
				}
			} else {
				// Both the output path and the classpath path are extended by the subfolder name,
				// so the folder layout is kept.
				memFiles = copyDirectoryFiles(targetFolder + "/" + fileEntry.getName(), sourceFolder + "/" + fileEntry.getName(), memFiles);
			}
		}

		return memFiles;
	}

}
