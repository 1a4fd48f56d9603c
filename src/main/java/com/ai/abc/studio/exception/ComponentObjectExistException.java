/*
 * Checked exception saying the named component already exists; the message embeds the name.
 */
package com.ai.abc.studio.exception;

public class ComponentObjectExistException extends Exception {
    public ComponentObjectExistException(String component) {
        super("构件"+ component + "已存在!");
    }
}
