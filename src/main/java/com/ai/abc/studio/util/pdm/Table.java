/*
 * A table's name and code, with Lombok-generated getters and setters.
 */
package com.ai.abc.studio.util.pdm;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Table {
    private String tableName;
    private String tableCode;
}
