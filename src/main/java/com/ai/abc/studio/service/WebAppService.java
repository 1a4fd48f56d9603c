/*
 * Stores web app definitions as JSON metadata records and builds in-memory zip archives of
 * generated project files. saveWebApp and deleteWebApp work on the metadata record whose id is the
 * web app name; a rename also removes the record under the old name. zipWebApp gathers the backend
 * files: the root pom, the application properties, the main class and a controller for each
 * referenced component. zipUiFiles copies the Vue template files, then adds the generated config,
 * the entity, command and query pages, and a navbar and router built from a map of pages per
 * component. Both zip methods look up each referenced component through componentQueryService and
 * write their list of files, in order, into a zip buffer that is returned as bytes.
 */
package com.ai.abc.studio.service;

import com.ai.abc.metadata.model.AiMetaData;
import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.studio.model.CommandServiceDefinition;
import com.ai.abc.studio.model.CommandServiceParameter;
import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.model.ComponentRefs;
import com.ai.abc.studio.model.ComponnetPage;
import com.ai.abc.studio.model.EntityAttributeDefinition;
import com.ai.abc.studio.model.EntityDefinition;
import com.ai.abc.studio.model.QueryServiceDefinition;
import com.ai.abc.studio.model.QueryServiceParameter;
import com.ai.abc.studio.model.WebAppDefinition;
import com.ai.abc.studio.util.ComponentVmUtil;
import com.ai.abc.studio.util.EntityUtil;
import com.ai.abc.studio.util.FileToMemoryFileUtil;
import com.ai.abc.studio.util.MemoryFile;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service with no state of its own besides its injected collaborators, so one shared
 * instance can serve concurrent calls.
 */
@Service
public class WebAppService {

    @Autowired
    private WebAppQueryService webAppQueryService;

    /**
     * Turns component reference names into full component definitions; it is also passed on to the
     * member detail page generator.
     */
    @Autowired
    private ComponentQueryService componentQueryService;

    /**
     * Holds each web app as one metadata record whose id is the web app name.
     */
    @Autowired
    private IAiMetaDataService aiMetaDataService;

    /**
     * Saving deletes and then inserts rather than updating in place; the definition passed in is
     * returned unchanged.
     */
    public WebAppDefinition saveWebApp(WebAppDefinition webApp, String oldWebAppName) throws Exception {
        AiMetaData metaData = aiMetaDataService.findByMetaDataId(webApp.getName());

        // Removing any record under the current name first makes saving an overwrite, so repeated
        // saves leave a single record.
        if (null != metaData) {
            aiMetaDataService.deleteMetaData(metaData.getMetaDataId());
        }

        // A missing old name and the literal text "null" both mean no rename; for example,
        // renaming "shop" to "store" deletes any "store" record above, deletes "shop" here and
        // then saves "store".
        if (null != oldWebAppName && !"null".equals(oldWebAppName) && !oldWebAppName.equals(webApp.getName())) {
            aiMetaDataService.deleteMetaData(oldWebAppName);
        }

        // Subject and description both copy the name; the content holds the JSON of the whole
        // definition next to its runtime class name.
        metaData = new AiMetaData();
        metaData.setMetaDataId(webApp.getName());
        metaData.setCategory("WebApp");
        metaData.setSubject(webApp.getName());
        metaData.setClassFullName(webApp.getClass().getName());
        metaData.setDescription(webApp.getName());
        ObjectMapper objectMapper = new ObjectMapper();
        metaData.setMetaDataContent(objectMapper.writeValueAsString(webApp));
        metaData.setStatus(1);

        aiMetaDataService.saveMetaData(metaData);

        return webApp;
    }

    /**
     * Does nothing when no record exists under the name, because the delete runs only after a
     * successful lookup.
     */
    public void deleteWebApp(String webAppName) throws Exception {
        AiMetaData metaData = aiMetaDataService.findByMetaDataId(webAppName);

        if (null != metaData) {
            aiMetaDataService.deleteMetaData(metaData.getMetaDataId());
        }
    }

    /**
     * Streams are chained zip to buffer to byte array, so the result exists only in memory and
     * nothing touches the file system.
     */
    public byte[] zipWebApp(WebAppDefinition webApp) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);

        // The charset given to ZipOutputStream encodes entry names and comments, so any non-ASCII
        // paths are stored in GBK rather than UTF-8.
        ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream, Charset.forName("GBK"));

        // The order of this list is the order of entries in the archive.
        List<MemoryFile> files = new ArrayList<MemoryFile>();
        //root pom file
        MemoryFile rootPom = ComponentVmUtil.createWebAppPom(webApp);
        // Every generator may return null, and a null result is simply left out of the archive.
        if (null != rootPom) {
            files.add(rootPom);
        }

        MemoryFile applicationPropertyFile = ComponentVmUtil.createWebAppApplicationFile(webApp);
        if (null != applicationPropertyFile) {
            files.add(applicationPropertyFile);
        }

        MemoryFile appCode = ComponentVmUtil.createWebAppMainCode(webApp);
        if (null != appCode) {
            files.add(appCode);
        }

        // These are set only when a referenced component has exactly one of these simple names; if
        // two references share a simple name, the later one wins.
        ComponentDefinition customerOrderComponent = null;
        ComponentDefinition offerComponent = null;
        ComponentDefinition productSpecComponent = null;

        for (ComponentRefs componentRef : webApp.getComponentRefs()) {
            ComponentDefinition component = componentQueryService.getComponentByName(componentRef.getName());

            if (component.getSimpleName().equals("CustomerOrder")) {
                customerOrderComponent = component;
            } else if (component.getSimpleName().equals("Offer")) {
                offerComponent = component;
            } else if (component.getSimpleName().equals("ProductSpec")) {
                productSpecComponent = component;
            }

            //controller file
            List<EntityDefinition> queryServiceList = new ArrayList<EntityDefinition>();
            List<EntityDefinition> commandServiceList = new ArrayList<EntityDefinition>();
            EntityDefinition rootEntity = EntityUtil.getRootEntity(component);
            for (EntityDefinition entity : component.getEntities()) {
                if ((null != entity.getQueryServices() && entity.getQueryServices().size() > 0) ||
                        (entity.equals(rootEntity) && !entity.isAbstract()) ||
                        ((EntityUtil.isRootChildren(component, rootEntity, entity) &&
                                !entity.isAbstract()))) {
                    queryServiceList.add(entity);
                }
                // The command list keeps the root and its children whether abstract or not.
                if (entity.equals(rootEntity) || EntityUtil.isRootChildren(component, rootEntity, entity)) {
                    commandServiceList.add(entity);
                }
            }

            // One controller per component, built from both lists.
            MemoryFile controllerFile = ComponentVmUtil.createWebAppController(webApp, component,
                    queryServiceList, commandServiceList);
            if (null != controllerFile) {
                files.add(controllerFile);
            }
        }

        // The offer-to-order-item bridge file is produced only when all three components are
        // referenced.
        if (null != customerOrderComponent && null != offerComponent && null != productSpecComponent) {
            MemoryFile offerToOrderItemFile = ComponentVmUtil.createOfferToOrderItemFile(webApp, customerOrderComponent,
                    offerComponent, productSpecComponent);
            if (null != offerToOrderItemFile) {
                files.add(offerToOrderItemFile);
            }
        }


        // No duplicate check is made here, and ZipOutputStream throws a ZipException when an entry
        // name repeats, so every generated path has to be distinct.
        for (MemoryFile file : files) {
            zipOutputStream
                    .putNextEntry(new ZipEntry(file.fileName));
            zipOutputStream.write(file.content);
            zipOutputStream.closeEntry();
        }

        // finish writes the central directory and flush pushes the buffered bytes into the byte
        // array; both must happen before toByteArray or the archive is truncated.
        zipOutputStream.finish();
        zipOutputStream.flush();
        IOUtils.closeQuietly(zipOutputStream);
        IOUtils.closeQuietly(bufferedOutputStream);
        // Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after this
        // call.
        IOUtils.closeQuietly(byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Builds the front-end project: fixed template files come first, then generated config, pages,
     * navbar and router. Repeated paths are dropped when writing.
     */
    public byte[] zipUiFiles(WebAppDefinition webApp) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);

        ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream, Charset.forName("GBK"));

        List<MemoryFile> files = new ArrayList<MemoryFile>();

        MemoryFile packageJson = FileToMemoryFileUtil.copyPackageJson();
        if (null != packageJson) {
            files.add(packageJson);
        }

        MemoryFile mainJs = FileToMemoryFileUtil.copyMainJs();
        if (null != mainJs) {
            files.add(mainJs);
        }

        MemoryFile indexHtml = FileToMemoryFileUtil.copyIndexHtml();
        if (null != indexHtml) {
            files.add(indexHtml);
        }

        // Directory copies return lists; a null or empty list adds nothing, and every file
        // returned for the "static" directory is added.
        List<MemoryFile> fontawesomeCss = FileToMemoryFileUtil.copyDirectoryFiles("static", "vuetemplate/static", null);
        if (null != fontawesomeCss && !fontawesomeCss.isEmpty()) {
            files.addAll(fontawesomeCss);
        }

        MemoryFile appVue = FileToMemoryFileUtil.copyAppVue();
        if (null != appVue) {
            files.add(appVue);
        }

        MemoryFile logo = FileToMemoryFileUtil.copyLogo();
        if (null != logo) {
            files.add(logo);
        }

        MemoryFile eslintignore = FileToMemoryFileUtil.copyEslintignore();
        if (null != eslintignore) {
            files.add(eslintignore);
        }

        List<MemoryFile> buildFiles = FileToMemoryFileUtil.copyDirectoryFiles("build", "vuetemplate/build", null);
        if (null != buildFiles && !buildFiles.isEmpty()) {
            files.addAll(buildFiles);
        }

        List<MemoryFile> componentsFiles = FileToMemoryFileUtil.copyDirectoryFiles("src/components", "vuetemplate/components", null);
        if (null != componentsFiles && !componentsFiles.isEmpty()) {
            files.addAll(componentsFiles);
        }

        List<MemoryFile> configFiles = FileToMemoryFileUtil.copyDirectoryFiles("config", "vuetemplate/config", null);
        if (null != configFiles && !configFiles.isEmpty()) {
            files.addAll(configFiles);
        }

        // The generated config script depends on the web app definition, unlike the copied
        // template files above.
        MemoryFile configJs = ComponentVmUtil.createConfigJs(webApp);
        if (null != configJs) {
            files.add(configJs);
        }

        // Maps each component name to its pages; the navbar and router are built from this map
        // later. As a HashMap it gives no defined order of components.
        Map<String, List<ComponnetPage>> componentPageMap = new HashMap<String, List<ComponnetPage>>();

        ComponentDefinition customerOrderComponent = null;
        ComponentDefinition offerComponent = null;
        ComponentDefinition productSpecComponent = null;

        //get components
        for (ComponentRefs componentRef : webApp.getComponentRefs()) {
            ComponentDefinition component = componentQueryService.getComponentByName(componentRef.getName());
            if (component.getSimpleName().equals("CustomerOrder")) {
                customerOrderComponent = component;
            } else if (component.getSimpleName().equals("Offer")) {
                offerComponent = component;
            } else if (component.getSimpleName().equals("ProductSpec")) {
                productSpecComponent = component;
            }

            // The list is fetched again per reference, so a component referenced twice keeps
            // adding to the same list.
            List<ComponnetPage> componentPages = componentPageMap.get(component.getName());
            if (null == componentPages) {
                componentPages = new ArrayList<ComponnetPage>();
            }

            for (EntityDefinition entity : component.getEntities()) {
                // Inherited entity names and the identifier are computed for every entity, whether
                // or not it has commands or queries.
                List<String> entityNameIncludeParent = EntityUtil.getEntityNameListIncludeParent(component, entity, null);
                EntityAttributeDefinition identifier = EntityUtil.getIdentifier(component, entity);

                List<CommandServiceDefinition> commands = entity.getCommandServices();
                if (null != commands && commands.size() > 0) {
                    //entity detail page
                    ComponnetPage detailPage = new ComponnetPage();
                    componentPages.add(detailPage);
                    List<String> detailPageParameters = detailPage.getParameters();
                    if (null == detailPageParameters) {
                        detailPageParameters = new ArrayList<String>();
                        detailPage.setParameters(detailPageParameters);
                    }
                    detailPage.setComponentName(component.getName());
                    detailPage.setPageName(entity.getSimpleName() + "Detail");
                    detailPage.setPageType(null);
                    detailPageParameters.add(":entityObject");


                    // The detail page shows inherited attributes as well as the entity's own.
                    List<EntityAttributeDefinition> entityAttributes = EntityUtil.getAttributesIncludeParent(component, entity);
                    MemoryFile entityDetailPage = ComponentVmUtil.createEntityDetailPage(webApp, component, entity, entityAttributes);
                    if (null != entityDetailPage) {
                        files.add(entityDetailPage);
                    }

                    for (CommandServiceDefinition command : commands) {
                        String commandName = command.getName();
                        if (null != commandName && !commandName.isEmpty()) {
                            // Member detail pages are generated recursively for create-with-member
                            // commands; the same pages may come out again for later commands and
                            // are dropped when writing.
                            if (command.getAction().equals(CommandServiceDefinition.Action.CREATE_WITH_MEMBER)) {
                                createMemberDetailPage(component, entity, files);
                            }

                            List<EntityAttributeDefinition> attributes = new ArrayList<EntityAttributeDefinition>();
                            List<CommandServiceParameter> parameters = command.getParameters();
                            if (null != parameters && parameters.size() > 0) {
                                for (CommandServiceParameter parameter : parameters) {
                                    EntityAttributeDefinition attributeDefinition = null;
                                    // A related name must contain at least one dot:
                                    // "a.b.Order.customerId" gives attribute "customerId" and
                                    // entity "Order", which is looked up by simple name in the
                                    // component.
                                    String relateName = parameter.getRelateName();
                                    if (null != relateName && !relateName.isEmpty()) {
                                        int lastDot = relateName.lastIndexOf(".");
                                        String attrName = relateName.substring(lastDot + 1);
                                        String entityString = relateName.substring(0, lastDot);
                                        int preDot = entityString.lastIndexOf(".");
                                        String entitySimpleName = entityString.substring(preDot + 1);
                                        EntityDefinition relEntity = component.getEntityBySimpleName(entitySimpleName);
                                        attributeDefinition = relEntity.getAttributeIncludeParentByName(component, attrName);
                                        if (null != attributeDefinition) {
                                            attributes.add(attributeDefinition);
                                        }
                                    } else {
                                        // Without a related name, the parameter is matched by name
                                        // on this entity, inherited attributes included;
                                        // parameters that match nothing are skipped.
                                        attributeDefinition = entity.getAttributeIncludeParentByName(component, parameter.getName());
                                        if (null != attributeDefinition) {
                                            attributes.add(attributeDefinition);
                                        }
                                    }
                                }
                            }

                            // The command page receives only the attributes that matched, in
                            // parameter order.
                            MemoryFile commandPage = ComponentVmUtil.createCommandPages(webApp, component,
                                    entity, entityNameIncludeParent, command, attributes);
                            if (null != commandPage) {
                                files.add(commandPage);
                            }

                            // Route parameters by action, with identifier "id": CREATE gives
                            // [":busiObj"], DELETE gives [":id"], DELETE_MEMBER gives [":id",
                            // ":memberId"], and CREATE_WITH_MEMBER gives [":id", ":busiObj"].
                            ComponnetPage page = new ComponnetPage();
                            List<String> pageParameters = page.getParameters();
                            if (null == pageParameters) {
                                pageParameters = new ArrayList<String>();
                                page.setParameters(pageParameters);
                            }
                            page.setComponentName(component.getName());
                            page.setPageName(commandName);
                            page.setPageType(ComponnetPage.PageType.Command);
                            page.setActionType(command.getAction());
                            if (!command.getAction().equals(CommandServiceDefinition.Action.CREATE)) {
                                pageParameters.add(":" + identifier.getName());
                            }
                            if (command.getAction().equals(CommandServiceDefinition.Action.DELETE_MEMBER)) {
                                EntityDefinition member = EntityUtil.getMemberEntity(component, command);
                                // The member's own identifier becomes the second route parameter,
                                // naming which member to delete.
                                EntityAttributeDefinition memberIdentifier = EntityUtil.getIdentifier(component, member);
                                pageParameters.add(":" + memberIdentifier.getName());
                            }
                            if (!command.getAction().equals(CommandServiceDefinition.Action.DELETE) &&
                                !command.getAction().equals(CommandServiceDefinition.Action.DELETE_MEMBER)) {
                                pageParameters.add(":busiObj");
                            }
                            componentPages.add(page);
                            // The map entry is written only when a named command or a query adds a
                            // page, so a component whose commands are all unnamed never enters the
                            // map.
                            componentPageMap.put(component.getName(), componentPages);
                        }
                    }
                }

                List<QueryServiceDefinition> queryServices = entity.getQueryServices();
                if (null != queryServices && !queryServices.isEmpty()) {
                    for (QueryServiceDefinition queryService : queryServices) {
                        // The query name is the text before the first parenthesis:
                        // "findByName(String)" gives "findByName", so every query name must
                        // contain "(".
                        String queryFullName = queryService.getName();
                        int idx = queryFullName.indexOf("(");
                        String queryName = queryFullName.substring(0, idx);
                        // A name that starts with "(" yields an empty query name, and that query
                        // gets no page.
                        if (null != queryName && !queryName.isEmpty()) {
                            List<EntityAttributeDefinition> attributes = new ArrayList<EntityAttributeDefinition>();
                            List<QueryServiceParameter> parameters = queryService.getParameters();
                            if (null != parameters && parameters.size() > 0) {
                                for (QueryServiceParameter parameter : parameters) {
                                    EntityAttributeDefinition attributeDefinition = entity.getAttributeIncludeParentByName(component, parameter.getName());
                                    if (null != attributeDefinition) {
                                        attributes.add(attributeDefinition);
                                    }
                                }
                            }

                            // The identifier is always appended last, after the matched parameter
                            // attributes.
                            attributes.add(identifier);

                            // Type queries get a synthetic "type" attribute put first, with column
                            // name "ChildrenList", so it leads the field list.
                            if (queryService.isTypeQuery()) {
                                EntityAttributeDefinition typeAttr = new EntityAttributeDefinition();
                                typeAttr.setName("type");
                                typeAttr.setDescription("类型");
                                typeAttr.setDataType("String");
                                typeAttr.setColumnName("ChildrenList");
                                attributes.add(0, typeAttr);
                            }

                            MemoryFile queryPage = ComponentVmUtil.createQueryPages(webApp, component,
                                    queryService, entity, attributes);
                            if (null != queryPage) {
                                files.add(queryPage);
                            }

                            // A modal version of the query page is generated only when the query
                            // asks for one, from the same attribute list.
                            if (queryService.isCreateQueryModel()) {
                                MemoryFile queryModalPage = ComponentVmUtil.createQueryModalPage(webApp, component,
                                        queryService, entity, attributes);
                                if (null != queryModalPage) {
                                    files.add(queryModalPage);
                                }
                            }


                            // Query pages carry no route parameters and no action type.
                            ComponnetPage page = new ComponnetPage();
                            page.setComponentName(component.getName());
                            page.setPageName(queryName);
                            page.setPageType(ComponnetPage.PageType.Query);
                            componentPages.add(page);
                            componentPageMap.put(component.getName(), componentPages);
                        }
                    }
                }
            }
        }

        // The order item page is registered under the customer order component, creating that
        // component's list if it had no pages yet; no page type is set.
        if (null != customerOrderComponent && null != offerComponent && null != productSpecComponent) {
            MemoryFile offerToOrderItemPage = ComponentVmUtil.createOfferToOrderItemPage(webApp, customerOrderComponent,
                    offerComponent, productSpecComponent);
            if (null != offerToOrderItemPage) {
                files.add(offerToOrderItemPage);
                ComponnetPage page = new ComponnetPage();
                page.setComponentName(customerOrderComponent.getName());
                page.setPageName("createOrderItemDetail");
                List<ComponnetPage> componentPages =
                        componentPageMap.get(customerOrderComponent.getName());
                if (null == componentPages) {
                    componentPages = new ArrayList<ComponnetPage>();
                }
                componentPages.add(page);
                componentPageMap.put(customerOrderComponent.getName(), componentPages);
            }
        }

        //navbar and router index
        if (!componentPageMap.isEmpty()) {
            MemoryFile navBar = ComponentVmUtil.createNavBar(webApp, componentPageMap);

            if (null != navBar) {
                files.add(navBar);
            }

            MemoryFile indexJs = ComponentVmUtil.createIndexJs(webApp, componentPageMap);
            if (null != indexJs) {
                files.add(indexJs);
            }
        }

        // Member pages and inner query modals are rendered again for every command or attribute
        // that needs them; each path is written once.
        Set<String> fileNames = new HashSet<String>();
        // HashSet.add returns false for a path already seen, so the first file with a path is kept
        // and later ones are dropped, while list order is kept.
        for (MemoryFile file : files) {
            if (!fileNames.add(file.fileName)) {
                continue;
            }
            zipOutputStream
                    .putNextEntry(new ZipEntry(file.fileName));
            zipOutputStream.write(file.content);
            zipOutputStream.closeEntry();
        }

        // Same closing order as in zipWebApp: finish and flush before reading the bytes.
        zipOutputStream.finish();
        zipOutputStream.flush();
        IOUtils.closeQuietly(zipOutputStream);
        IOUtils.closeQuietly(bufferedOutputStream);
        IOUtils.closeQuietly(byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * For each member entity of the given entity, adds a member detail page and an inner query
     * modal for each reference attribute, then recurses into that member's own members. With no
     * visited set, the recursion ends only if members do not lead back to an entity already being
     * walked.
     */
    private void createMemberDetailPage(ComponentDefinition component,
                                        EntityDefinition entity, List<MemoryFile> files) throws Exception {
        List<String> entityNameIncludeParent = EntityUtil.getEntityNameListIncludeParent(component, entity, null);
        // An empty member map ends this branch of the recursion.
        Map<EntityAttributeDefinition, EntityDefinition> memberMap = EntityUtil.getMemEntities(component, entity, null);
        if (!memberMap.isEmpty()) {
            for (EntityDefinition memberEntity : memberMap.values()) {
                MemoryFile memberDetailPage = ComponentVmUtil.createMemberDetailPage(component, entityNameIncludeParent,
                        componentQueryService, memberEntity);
                if (null != memberDetailPage) {
                    files.add(memberDetailPage);
                }

                for (EntityAttributeDefinition memAttr : memberEntity.getAttributes()) {
                    // A dotted data type is taken as a reference to another entity in the
                    // component; belongs-to relations get no modal.
                    if (memAttr.getDataType().contains(".") && !memAttr.isBelongsToRel()) {
                        EntityDefinition modalEntity = EntityUtil.findEntityInComponent(component, memAttr.getDataType());
                        MemoryFile queryModalPage = ComponentVmUtil.createInnerQueryModalPage(component, modalEntity);
                        if (null != queryModalPage) {
                            files.add(queryModalPage);
                        }
                    }
                }
                // Recursing with the member as the parent covers members nested at any depth, each
                // level adding its pages to the same shared list.
                createMemberDetailPage(component, memberEntity, files);
            }
        }
    }

}
