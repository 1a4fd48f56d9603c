/*
 * A named byte buffer: an output path and the raw file content.
 */
package com.ai.abc.studio.util;

public class MemoryFile {
	public String fileName;
	public byte[] content;
}
