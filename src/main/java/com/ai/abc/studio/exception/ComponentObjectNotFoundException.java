/*
 * Checked exception saying the named component could not be found.
 */
package com.ai.abc.studio.exception;

public class ComponentObjectNotFoundException extends Exception {

    public ComponentObjectNotFoundException(String component) {
        super("未查询到构件"+ component + "!");
    }

}
