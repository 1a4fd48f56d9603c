/*
 * Looks up component definitions in the metadata service, either by full name or from an entity's
 * fully qualified class name. The entity path strips a trailing model package and camel-cases an
 * underscored simple name, then reuses the name lookup, so both lookups return null instead of
 * throwing.
 */
package com.ai.abc.studio.service;

import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.util.CamelCaseStringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ComponentQueryService {

    @Autowired
    private IAiMetaDataService aiMetaDataService;

    public ComponentDefinition getComponentByName(String componentName) {
        try{
            return (ComponentDefinition) aiMetaDataService.getMetaDataObject(componentName);
        }catch (Exception e){
            // Any failure is swallowed, including a ClassCastException when the stored object is
            // not a ComponentDefinition.
            return null;
        }
    }

    public ComponentDefinition getComponentByEntityFullName(String entityFullName) {
        String componentName = entityFullName;
        // 去掉 .model 及其后的部分
        int idx = entityFullName.lastIndexOf(".model");
        if(idx>0){
            componentName = componentName.substring(0, idx);
        }

        // 名称中的下划线
        idx = componentName.lastIndexOf(".");
        // For com.x.order_item.model.Foo the cut gives com.x.order_item, so the package is com.x.
        // and the simple name is order_item; with no dot, idx is -1 and the package is empty.
        String componentPackage = componentName.substring(0, idx + 1);
        String simpleComponentName = componentName.substring(idx + 1);
        int underscoreIdx = simpleComponentName.indexOf("_");
        // Only an underscore after the first character triggers conversion.
        if (underscoreIdx > 0) {
            simpleComponentName = CamelCaseStringUtil.underScore2Camel(simpleComponentName, false);
        }

        componentName = componentPackage + simpleComponentName;
        return getComponentByName(componentName);
    }

}
