/*
 * Name, data type and description of one declared query parameter.
 */
package com.ai.abc.studio.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class QueryServiceParameter {
    private String name;
    private String dataType;
    private String description;
}
