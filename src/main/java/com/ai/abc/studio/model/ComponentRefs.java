package com.ai.abc.studio.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A web app's reference to a component, by the component's name.
 */
@Getter
@Setter
public class ComponentRefs {
    /**
     * Full component name; generation splits it at its last dot.
     */
    private String name;
}
