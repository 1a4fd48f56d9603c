/*
 * A command declared on an entity; its action decides how generators treat it, e.g. DELETE_MEMBER
 * looks up a member entity.
 */
package com.ai.abc.studio.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommandServiceDefinition {

    public enum Action {
        CREATE, CREATE_WITH_MEMBER, DELETE, DELETE_MEMBER
    }

    private String name;
    private String description;
    private Action action;
    private List<CommandServiceParameter> parameters;
}
