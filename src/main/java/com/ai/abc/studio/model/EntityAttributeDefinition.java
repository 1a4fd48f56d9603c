/*
 * One attribute of an entity as the generators read it: its type, column and flags such as
 * identifier, list and belongsToRel; the UI generators treat a dotted dataType outside "java." as
 * an entity reference.
 */
package com.ai.abc.studio.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EntityAttributeDefinition {
    private String name;
    private String description;
    private String dataType;
    private String columnName;
    private boolean identifier;
    private boolean list;
    private boolean longText;
    private boolean userDefinedType;
    private boolean belongsToRel;
    private boolean parentPkRel;
    private String relationType;
    private String refEntityKeyName;
    private String visibility;
    private String setMethodVisibility;
    private List<String> annotations = new ArrayList<>();
}
