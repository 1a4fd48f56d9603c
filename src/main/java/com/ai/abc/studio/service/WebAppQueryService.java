/*
 * Loads a web application definition from the metadata service by name; any failure, including a
 * stored object of another type, yields null rather than an exception despite the throws clause.
 */
package com.ai.abc.studio.service;

import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.studio.model.WebAppDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WebAppQueryService {

    @Autowired
    private IAiMetaDataService aiMetaDataService;

    public WebAppDefinition getWebAppByName(String webAppName) throws Exception {
        try{
            return (WebAppDefinition) aiMetaDataService.getMetaDataObject(webAppName);
        }catch (Exception e){
            return null;
        }
    }

}
