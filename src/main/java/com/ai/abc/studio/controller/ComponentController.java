/*
 * REST endpoints under /component for saving, reading, deleting and zipping component definitions.
 * Saves are checked here before delegation: a base package must be set, and a save without an old
 * name may not reuse a taken name. Reads and the zip look the component up through
 * ComponentQueryService and turn a missing one into ComponentObjectNotFoundException. Writes and
 * project generation go to ComponentService, and any exception thrown here reaches the client
 * through ExceptionMsgAdvice.
 */
package com.ai.abc.studio.controller;

import com.ai.abc.studio.exception.ComponentObjectExistException;
import com.ai.abc.studio.exception.ComponentObjectNotFoundException;
import com.ai.abc.studio.exception.NonBasePackageException;
import com.ai.abc.studio.exception.OomNotSetException;
import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.service.ComponentQueryService;
import com.ai.abc.studio.service.ComponentService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/component")
public class ComponentController {

    @Autowired
    private ComponentService componentService;

    @Autowired
    private ComponentQueryService componentQueryService;

    /**
     * Saves a component; oldComponentName names it before a rename, and is left out for a new one.
     */
    @PostMapping
    public ComponentDefinition saveComponent(@RequestBody ComponentDefinition component,
                                           @RequestParam(required = false) String oldComponentName) throws Exception {
        // The name is "<basePackageName>.<simpleName>", so without a base package it would start
        // with "null." or "."; the error uses the simple name because the full name is not
        // meaningful yet.
        if (StringUtils.isEmpty(component.getBasePackageName())) {
            throw new NonBasePackageException(component.getSimpleName());
        }
        // Only a save without an old name is checked for a clash; an update or rename that passes
        // oldComponentName skips this check.
        if (StringUtils.isEmpty(oldComponentName) && null != componentQueryService.getComponentByName(component.getName())) {
            throw new ComponentObjectExistException(component.getName());
        }
        return componentService.saveComponent(component, oldComponentName);
    }

    @GetMapping
    public ComponentDefinition getComponent(@RequestParam String name) throws Exception {
        return findComponent(name);
    }

    @DeleteMapping
    public void deleteComponent(@RequestParam String name) {
        // Unlike the read, there is no existence check here; what happens for an unknown name is
        // left to ComponentService.
        componentService.deleteComponent(name);
    }

    /**
     * Downloads the component's generated Maven project as a zip.
     */
    @GetMapping("/zip")
    public ResponseEntity<byte[]> zipProject(@RequestParam String name) throws Exception {
        ComponentDefinition component = findComponent(name);
        // A component with no entities has no object model to generate from, so the zip is refused
        // with OomNotSetException.
        if (component.getEntities().isEmpty()) {
            throw new OomNotSetException(name);
        }
        // The download is named after the simple name, e.g. "com.example.CustomerOrder" gives
        // "CustomerOrder.zip".
        return ZipResponse.of(component.getSimpleName() + ".zip", componentService.zipProject(component));
    }

    /**
     * Shared by the read and zip endpoints so both answer a missing name with the same exception
     * rather than returning null.
     */
    private ComponentDefinition findComponent(String name) throws ComponentObjectNotFoundException {
        ComponentDefinition component = componentQueryService.getComponentByName(name);
        if (null == component) {
            throw new ComponentObjectNotFoundException(name);
        }
        return component;
    }
}
