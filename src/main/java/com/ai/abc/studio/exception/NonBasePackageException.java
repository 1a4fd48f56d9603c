/*
 * Checked exception raised when a component's base package is not set.
 */
package com.ai.abc.studio.exception;

public class NonBasePackageException extends Exception {
    public NonBasePackageException(String component) {
        super("构件的基础包未设置："+ component + "!");
    }
}
