/*
 * REST endpoints under /webapp for saving, reading and deleting web app definitions and for
 * downloading their generated back end and Vue UI as zips. Saves and deletes go straight to
 * WebAppService with no checks here. Reads go through findWebApp, which turns a missing name into
 * a plain Exception. Both downloads first pass through findWebAppWithComponents, so every
 * referenced component must exist before WebAppService generates anything.
 */
package com.ai.abc.studio.controller;

import com.ai.abc.studio.exception.ComponentObjectNotFoundException;
import com.ai.abc.studio.model.ComponentRefs;
import com.ai.abc.studio.model.WebAppDefinition;
import com.ai.abc.studio.service.ComponentQueryService;
import com.ai.abc.studio.service.WebAppQueryService;
import com.ai.abc.studio.service.WebAppService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/webapp")
public class WebAppController {

    @Autowired
    private WebAppService webAppService;

    @Autowired
    private WebAppQueryService webAppQueryService;

    @Autowired
    private ComponentQueryService componentQueryService;

    /**
     * Saves a web app; oldWebAppName names it before a rename, and is left out (or "null") for a
     * new one.
     */
    @PostMapping
    public WebAppDefinition saveWebApp(@RequestBody WebAppDefinition webApp,
                                       @RequestParam(required = false) String oldWebAppName) throws Exception {
        return webAppService.saveWebApp(webApp, oldWebAppName);
    }

    @GetMapping
    public WebAppDefinition getWebApp(@RequestParam String name) throws Exception {
        return findWebApp(name);
    }

    @DeleteMapping
    public void deleteWebApp(@RequestParam String name) throws Exception {
        webAppService.deleteWebApp(name);
    }

    /**
     * Downloads the web app's generated back end as a zip.
     */
    @GetMapping("/zip")
    public ResponseEntity<byte[]> zipWebApp(@RequestParam String name) throws Exception {
        // The file is named after the full web app name, e.g. "com.example.Shop" gives
        // "com.example.Shop.zip".
        return ZipResponse.of(name + ".zip", webAppService.zipWebApp(findWebAppWithComponents(name)));
    }

    /**
     * Downloads the web app's generated Vue UI as a zip.
     */
    @GetMapping("/ui-zip")
    public ResponseEntity<byte[]> zipUiFiles(@RequestParam String name) throws Exception {
        // Same checks as the back-end zip; the "-ui" suffix keeps the two downloads apart, e.g.
        // "com.example.Shop-ui.zip".
        return ZipResponse.of(name + "-ui.zip", webAppService.zipUiFiles(findWebAppWithComponents(name)));
    }

    private WebAppDefinition findWebApp(String name) throws Exception {
        WebAppDefinition webApp = webAppQueryService.getWebAppByName(name);
        if (null == webApp) {
            // A plain Exception carrying the requested name, so the advice answers with this
            // message like any other failure.
            throw new Exception("未查询到应用" + name + "!");
        }
        return webApp;
    }

    private WebAppDefinition findWebAppWithComponents(String name) throws Exception {
        WebAppDefinition webApp = findWebApp(name);
        // Stops at the first reference whose component is not found and names it in the exception;
        // an app with no references passes.
        for (ComponentRefs componentRef : webApp.getComponentRefs()) {
            if (null == componentQueryService.getComponentByName(componentRef.getName())) {
                throw new ComponentObjectNotFoundException(componentRef.getName());
            }
        }
        return webApp;
    }
}
