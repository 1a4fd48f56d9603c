/*
 * The stored definition of a component: its entities, the associations between them and generation
 * options. The name is derived rather than stored, and JSON ignores it on input while still
 * writing it out, so a client cannot send a name that disagrees with its parts.
 */
package com.ai.abc.studio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A component and its object model. Its name is always "<basePackageName>.<simpleName>".
 */
@Getter
@Setter
@JsonIgnoreProperties(value = "name", allowGetters = true)
public class ComponentDefinition {

    public enum InheritanceStrategy {
        SINGLE_TABLE, SECONDARY_TABLE, TABLE_PER_CLASS
    }

    private String basePackageName;
    private String simpleName;
    private String description;
    private String tablePrefix;
    private InheritanceStrategy inheritanceStrategy;
    private boolean extendsAbstractEntity;
    private boolean supplemented;
    private List<EntityDefinition> entities = new ArrayList<>();
    private List<Association> associations = new ArrayList<>();

    public String getName() {
        return basePackageName + "." + simpleName;
    }

    /**
     * Linear search that returns the first entity with an equal simple name, or null; an entity
     * whose simple name is null makes the comparison throw.
     */
    public EntityDefinition getEntityBySimpleName(String entitySimpleName) {
        for (EntityDefinition entity : entities) {
            if (entity.getSimpleName().equals(entitySimpleName)) {
                return entity;
            }
        }
        return null;
    }
}
