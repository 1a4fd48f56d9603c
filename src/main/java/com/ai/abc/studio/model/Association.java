package com.ai.abc.studio.model;

import lombok.Getter;
import lombok.Setter;

/**
 * A UML relation between two entities, named by their ids.
 */
@Getter
@Setter
public class Association {
    /**
     * type is free text; no set of values is checked here.
     */
    private String type;
    private String sourceClassId;
    private String targetClassId;
    private String sourceMultiplicity;
    private String targetMultiplicity;
    private String sourceRelationName;
    private String targetRelationName;
}
