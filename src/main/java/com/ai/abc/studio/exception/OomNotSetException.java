/*
 * Checked exception saying no object graph was found for the named component.
 */
package com.ai.abc.studio.exception;

public class OomNotSetException extends Exception {
    public OomNotSetException(String component) {
        super("未找到对象图："+ component + "!");
    }
}
