package com.ai.abc.studio.util.pdm;

import lombok.Getter;
import lombok.Setter;

/**
 * A table column read from a PDM model or from database metadata.
 */
@Getter
@Setter
public class Column {
    private String name;
    private String code;
    private String type;
    /**
     * Boxed, so the value can stay null where no length is known.
     */
    private Integer length;
    private String defaultValue;
    private boolean pkFlag;
}
