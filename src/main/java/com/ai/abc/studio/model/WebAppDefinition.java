/*
 * A web app whose lower-cased name serves as its Java package, and the components it references by
 * name.
 */
package com.ai.abc.studio.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class WebAppDefinition {
    private String name;
    private String description;
    private List<ComponentRefs> componentRefs = new ArrayList<>();
}
