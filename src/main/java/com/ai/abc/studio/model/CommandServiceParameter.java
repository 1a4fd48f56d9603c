package com.ai.abc.studio.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A command parameter; relateName, when set, is "<entity full name>.<attribute>".
 */
@Getter
@Setter
public class CommandServiceParameter {
    private String name;
    private String dataType;
    private String description;
    /**
     * The entity part holds dots itself, so split at the last one.
     */
    private String relateName;
}
