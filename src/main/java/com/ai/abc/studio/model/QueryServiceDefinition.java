package com.ai.abc.studio.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A declared query; its name is its signature, such as "findByCode(String code)".
 */
@Getter
@Setter
public class QueryServiceDefinition {
    /**
     * Text before "(" names the generated method; commas separate the parameters.
     */
    private String name;
    private String description;
    private boolean typeQuery;
    private boolean createQueryModel;
    private List<QueryServiceParameter> parameters;
}
