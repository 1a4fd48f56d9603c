/*
 * Stores component definitions as JSON metadata records and builds a zipped multi-module project
 * with pom files from one. Saving serializes the whole definition into a record keyed by the
 * component name, first deleting the old record when a rename is detected. Project generation asks
 * the template utility for module poms, then per-entity model, repository, query, command, API,
 * proxy and controller sources, then application, configuration, test and cache files. Each
 * non-null result goes into an in-memory list that is written as zip entries in that order.
 */
package com.ai.abc.studio.service;

import com.ai.abc.metadata.model.AiMetaData;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.model.EntityDefinition;
import com.ai.abc.studio.model.QueryServiceDefinition;
import com.ai.abc.studio.util.ComponentVmUtil;
import com.ai.abc.studio.util.EntityUtil;
import com.ai.abc.studio.util.MemoryFile;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.transaction.Transactional;

import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class ComponentService {

    @Autowired
    private IAiMetaDataService aiMetaDataService;

    /**
     * 保存构件
     * @param component 构件对象
     * @param oldComponentName 原构件名称
     * @return ComponentDefinition
     * @throws Exception Exception
     */
    public ComponentDefinition saveComponent(ComponentDefinition component, String oldComponentName) throws Exception {


        //NOTE：如果修改了构件名称，则原构件数据需要删除
        if(null != oldComponentName && !oldComponentName.equals(component.getBasePackageName() +"."+ component.getSimpleName())){
            // The rename test compares against basePackageName.simpleName, while the record is
            // keyed by getName(); e.g. old name com.a.Order with new simple name Cart deletes
            // com.a.Order before saving.
            aiMetaDataService.deleteMetaData(oldComponentName);
        }

        AiMetaData metaData = new AiMetaData();
        // Id, subject and description all use the component name, so saving again under the same
        // name targets the same id.
        metaData.setMetaDataId(component.getName());
        metaData.setCategory("Component");
        metaData.setSubject(component.getName());
        metaData.setClassFullName(component.getClass().getName());
        metaData.setDescription(component.getName());
        ObjectMapper objectMapper = new ObjectMapper();
        // The full definition, entities included, is stored as JSON next to its concrete class
        // name.
        metaData.setMetaDataContent(objectMapper.writeValueAsString(component));
        metaData.setStatus(1);
        aiMetaDataService.saveMetaData(metaData);

        return component;
    }

    /**
     * 删除构件
     * @param componentName 构件名称
     */
    public void deleteComponent(String componentName) {
        // Looking the record up first turns deleting an unknown name into a no-op.
        AiMetaData metaData = aiMetaDataService.findByMetaDataId(componentName);
        if(null != metaData) {
            aiMetaDataService.deleteMetaData(metaData.getMetaDataId());
        }
    }

    /**
     * Zip项目文件
     * @param component ComponentDefinition
     * @return byte[]
     * @throws Exception Exception
     */
    public byte[] zipProject(ComponentDefinition component) throws Exception {
        // The zip writes through a buffer into a byte array; the array is read only after the zip
        // is finished and flushed, so all entries and the central directory reach it.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);
        ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream);
        List<MemoryFile> files = new ArrayList<>();

        /* 外层
        */
        //根级 父 pom
        MemoryFile rootPom = ComponentVmUtil.createMainPom(component);
        // Each generator may return null, and a result is added only when non-null, so a missing
        // module just leaves no entry.
        if (null != rootPom) {
            files.add(rootPom);
        }

        /* model层
        */
        //model层 pom
        MemoryFile modelPom = ComponentVmUtil.createModelPom(component);
        if (null != modelPom) {
            files.add(modelPom);
        }

        /* rest(proxy)层
        */
        //rest client层->rest层
        MemoryFile restClientPom = ComponentVmUtil.createRestProxyPom(component);
        if (null != restClientPom) {
            files.add(restClientPom);
        }

        /* service层
        */
        //service层 pom
        MemoryFile servicePom = ComponentVmUtil.createServicePom(component);
        if (null != servicePom) {
            files.add(servicePom);
        }

        /* api层
        */
        //api层 pom
        MemoryFile apiPom = ComponentVmUtil.createApiPom(component);
        if (null != apiPom) {
            files.add(apiPom);
        }

        /* rest.controller层
         */
        //controller层 pom
        MemoryFile restPom = ComponentVmUtil.createRestPom(component);
        if (null != restPom) {
            files.add(restPom);
        }

        /* --entity model层
        */
        EntityDefinition rootEntity = null;
        // Entities are keyed by id, so two entities sharing an id leave only the last one in the
        // map for every map-based loop below.
        Map<String, EntityDefinition> entityMap = new HashMap<>();
        for (EntityDefinition entity : component.getEntities()) {
            entityMap.put(entity.getId(), entity);
        }
        // 补充
        if (!component.isSupplemented()) {
            // Supplementing is skipped when the component already reports itself supplemented; it
            // receives the same map that all later map loops iterate.
            EntityBuildHelper.supplementEntityDefinition(component, entityMap);
        }
        if (!entityMap.isEmpty()) {
            // model层
            for (EntityDefinition entity : entityMap.values()) {
                // Null entries and entities whose UML type is uml.ExternalClass, compared
                // case-insensitively, get no model class and can never become the root.
                if (null == entity) {
                    continue;
                }
                String umlType = entity.getUmlType();
                if ("uml.ExternalClass".equalsIgnoreCase(umlType)) {
                    continue;
                }

                // If several entities are marked root, the last one met in HashMap order wins;
                // with none, rootEntity stays null and the later tests rely on query services and
                // isRootChildren.
                if (entity.isRoot()) {
                    rootEntity = entity;
                }

                MemoryFile modelCode = ComponentVmUtil.createModelCode(component, entity);
                if (null != modelCode) {
                    files.add(modelCode);
                }
            }
        }

        /* --entity command.repository层
        */
        for (EntityDefinition entity : entityMap.values()) {
            //repository层
            if((null != entity.getQueryServices() && entity.getQueryServices().size() > 0) ||
                entity.equals(rootEntity) ||
                EntityUtil.isRootChildren(component, rootEntity, entity)) {
                // A repository is made for entities that declare query services, the root, or an
                // entity EntityUtil counts as a root child; abstract entities are not excluded
                // here, unlike the query layers.
                MemoryFile repositoryCode = ComponentVmUtil.createRepositoryCode(component, entity);
                if (null != repositoryCode) {
                    files.add(repositoryCode);
                }
            }
        }

        // These lists feed the aggregated controller and REST configuration: queryServiceList
        // holds query-exposed entities and commandServiceList the root and its children.
        List<EntityDefinition> queryServiceList = new ArrayList<>();
        List<EntityDefinition> commandServiceList = new ArrayList<>();

        /* --entity query.rest层
        */
        for (EntityDefinition entity : component.getEntities()) {
            //rest层
            if((null != entity.getQueryServices() && entity.getQueryServices().size() > 0) ||
                (entity.equals(rootEntity) && !entity.isAbstract()) ||
                (EntityUtil.isRootChildren(component, rootEntity, entity) && !entity.isAbstract())) {
                // This loop walks component.getEntities() rather than the map, so an entity
                // present only in the map is left out, and two entities sharing an id are both
                // listed.
                queryServiceList.add(entity);

                List<QueryServiceDefinition> queryServiceDefinitionList = entity.getQueryServices();
                if (null != queryServiceDefinitionList && !queryServiceDefinitionList.isEmpty()) {
                    // A query REST proxy is made only when the entity itself declares query
                    // services; a root or child entity without them joins queryServiceList but
                    // gets no proxy.
                    MemoryFile queryRestClientCode = ComponentVmUtil.createQueryRestProxyCode(component, entity);
                    if (null != queryRestClientCode) {
                        files.add(queryRestClientCode);
                    }
                }

            }

            if(entity.equals(rootEntity) || EntityUtil
                .isRootChildren(component, rootEntity, entity)){
                // Command entities include abstract ones, since this test has no isAbstract check.
                commandServiceList.add(entity);
            }
        }

        /* --entity query.service层
        */
        for (EntityDefinition entity : entityMap.values()) {
            //service层
            if((null != entity.getQueryServices() && entity.getQueryServices().size() > 0) ||
                (entity.equals(rootEntity) && !entity.isAbstract()) ||
                (EntityUtil.isRootChildren(component, rootEntity, entity) && !entity.isAbstract())){
                // Query service and API code follow the same rule as queryServiceList but over the
                // map; e.g. a non-abstract root child with no query services still gets both
                // files.
                MemoryFile serviceCode = ComponentVmUtil.createQueryServiceCode(component, entity);
                if (null != serviceCode) {
                    files.add(serviceCode);
                }

                //api代码
                MemoryFile apiCode = ComponentVmUtil.createQueryApiCode(component, entity);
                if (null != apiCode) {
                    files.add(apiCode);
                }
            }
        }

        /* --entity command.service层
        */
        List<EntityDefinition> entities = new ArrayList<>();
        for (EntityDefinition entity : entityMap.values()) {
            //service层
            if(entity.equals(rootEntity) || EntityUtil.isRootChildren(component, rootEntity, entity)){
                MemoryFile serviceCode = ComponentVmUtil.createServiceCode(component, entity);
                if (null != serviceCode) {
                    files.add(serviceCode);
                }

                //api代码
                MemoryFile apiCode = ComponentVmUtil.createApiCode(component, entity);
                if (null != apiCode) {
                    files.add(apiCode);
                }

                //client(rest调用)代码
                MemoryFile restClientCode = ComponentVmUtil.createRestProxyCode(component, entity, commandServiceList);
                if (null != restClientCode) {
                    files.add(restClientCode);
                }

                entities.add(entity);
            }
        }

        /* --final
        */
        //aggregated rest行为代码
        MemoryFile controllerFile = ComponentVmUtil.createRestCode(component, queryServiceList, commandServiceList);
        if (null != controllerFile) {
            files.add(controllerFile);
        }

        //rest配置代码
        MemoryFile restConfigCode = ComponentVmUtil.createRestConfigrationCode(component, queryServiceList, commandServiceList);
        if (null != restConfigCode) {
            files.add(restConfigCode);
        }

        //基本测试类代码
        MemoryFile testCode = ComponentVmUtil.createTestCode(component, rootEntity, entities);
        if (null != testCode) {
            files.add(testCode);
        }

        //web测试类代码
        MemoryFile testRestCode = ComponentVmUtil.createRestTestCode(component, entities);
        if (null != testRestCode) {
            files.add(testRestCode);
        }

        //启动类代码
        MemoryFile appCode = ComponentVmUtil.createAppCode(component, rootEntity);
        if (null != appCode) {
            files.add(appCode);
        }

        //配置文件
        MemoryFile applicationPropertyFile = ComponentVmUtil.createApplicationFile(component, rootEntity);
        if(null != applicationPropertyFile) {
            files.add(applicationPropertyFile);
        }

        //web启动类代码
        MemoryFile restAppCode = ComponentVmUtil.createRestAppCode(component, rootEntity);
        if (null != restAppCode) {
            files.add(restAppCode);
        }

        //web配置文件
        MemoryFile restApplicationPropertyFile = ComponentVmUtil.createRestApplicationFile(component, rootEntity);
        if(null != restApplicationPropertyFile) {
            files.add(restApplicationPropertyFile);
        }

        //ehcache文件
        MemoryFile ehcacheCode = ComponentVmUtil.createEhcacheFile(component);
        if(null != ehcacheCode) {
            files.add(ehcacheCode);
        }


        for (MemoryFile file : files) {
            // Entries are written in list order under the names given; a repeated name makes
            // putNextEntry throw a ZipException.
            zipOutputStream.putNextEntry(new ZipEntry(file.fileName));
            zipOutputStream.write(file.content);
            zipOutputStream.closeEntry();
        }

        // finish writes the central directory and flush pushes buffered bytes on; closing a
        // ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
        zipOutputStream.finish();
        zipOutputStream.flush();
        IOUtils.closeQuietly(zipOutputStream);
        IOUtils.closeQuietly(bufferedOutputStream);
        IOUtils.closeQuietly(byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }




}
