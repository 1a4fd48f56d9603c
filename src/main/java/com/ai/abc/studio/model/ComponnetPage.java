package com.ai.abc.studio.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A generated UI page, listed in the navbar and the router.
 */
@Getter
@Setter
public class ComponnetPage {

    public enum PageType {
        Command, Query
    }

    private String componentName;
    private String pageName;
    private PageType pageType;
    private CommandServiceDefinition.Action actionType;
    /**
     * Route parameters; colons are stripped and a repeated name gets a "member" prefix.
     */
    private List<String> parameters;
}
