/*
 * An entity with its attributes, annotations and declared queries and commands. Both lookups scan
 * linearly and return null when nothing matches.
 */
package com.ai.abc.studio.model;

import com.ai.abc.studio.util.EntityUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * An entity of a component; its name is the full class name of its model class.
 */
@Getter
@Setter
public class EntityDefinition {
    private String id;
    private String name;
    private String simpleName;
    private String description;
    private String umlType;
    private boolean root;
    private boolean isAbstract;
    private boolean valueObject;
    private String tableName;
    private String parentEntityName;
    private String extendsFromExternal;
    private List<String> annotations = new ArrayList<>();
    private List<EntityAttributeDefinition> attributes = new ArrayList<>();
    /**
     * Unlike the lists above, these two start as null, and the generators check for null before
     * iterating them.
     */
    private List<QueryServiceDefinition> queryServices;
    private List<CommandServiceDefinition> commandServices;

    public String getAnnotationContains(String text) {
        for (String annotation : annotations) {
            if (annotation.contains(text)) {
                return annotation;
            }
        }
        return null;
    }

    /**
     * Searches the attributes EntityUtil collects for this entity within the component, parents
     * included; the first attribute with that name wins, so list order decides which one shadows
     * another.
     */
    public EntityAttributeDefinition getAttributeIncludeParentByName(ComponentDefinition component, String attributeName) {
        for (EntityAttributeDefinition attribute : EntityUtil.getAttributesIncludeParent(component, this)) {
            if (attribute.getName().equals(attributeName)) {
                return attribute;
            }
        }
        return null;
    }
}
