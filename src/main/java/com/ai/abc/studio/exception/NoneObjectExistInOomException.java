/*
 * Checked exception with a fixed "object not found" message and no arguments.
 */
package com.ai.abc.studio.exception;

public class NoneObjectExistInOomException extends Exception {

    public NoneObjectExistInOomException() {
        super("未找到该对象!");
    }

}
