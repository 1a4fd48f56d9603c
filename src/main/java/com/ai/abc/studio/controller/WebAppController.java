package com.ai.abc.studio.controller;

import com.ai.abc.studio.exception.ComponentObjectNotFoundException;
import com.ai.abc.studio.model.ComponentRefs;
import com.ai.abc.studio.model.WebAppDefinition;
import com.ai.abc.studio.service.ComponentQueryService;
import com.ai.abc.studio.service.WebAppQueryService;
import com.ai.abc.studio.service.WebAppService;
import com.ai.abc.studio.util.ReturnExceptionMsgUtil;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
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
    public Object saveWebApp(@RequestBody WebAppDefinition webApp,
                             @RequestParam(required = false) String oldWebAppName, HttpServletResponse response) {
        try {
            return webAppService.saveWebApp(webApp, oldWebAppName);
        } catch (Exception e) {
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    @GetMapping
    public Object getWebApp(@RequestParam String name, HttpServletResponse response) {
        try {
            return findWebApp(name);
        } catch (Exception e) {
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    @DeleteMapping
    public Object deleteWebApp(@RequestParam String name, HttpServletResponse response) {
        try {
            webAppService.deleteWebApp(name);
            return null;
        } catch (Exception e) {
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * Downloads the web app's generated back end as a zip.
     */
    @GetMapping("/zip")
    public Object zipWebApp(@RequestParam String name, HttpServletResponse response) {
        try {
            return ZipResponse.of(name + ".zip", webAppService.zipWebApp(findWebAppWithComponents(name)));
        } catch (Exception e) {
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * Downloads the web app's generated Vue UI as a zip.
     */
    @GetMapping("/ui-zip")
    public Object zipUiFiles(@RequestParam String name, HttpServletResponse response) {
        try {
            return ZipResponse.of(name + "-ui.zip", webAppService.zipUiFiles(findWebAppWithComponents(name)));
        } catch (Exception e) {
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    private WebAppDefinition findWebApp(String name) throws Exception {
        WebAppDefinition webApp = webAppQueryService.getWebAppByName(name);
        if (null == webApp) {
            throw new Exception("未查询到应用" + name + "!");
        }
        return webApp;
    }

    private WebAppDefinition findWebAppWithComponents(String name) throws Exception {
        WebAppDefinition webApp = findWebApp(name);
        for (ComponentRefs componentRef : webApp.getComponentRefs()) {
            if (null == componentQueryService.getComponentByName(componentRef.getName())) {
                throw new ComponentObjectNotFoundException(componentRef.getName());
            }
        }
        return webApp;
    }
}
