/*
 * Builds every generated file as an in-memory file by filling a VelocityContext and rendering one
 * template: component project files from vm/component/, web app back-end files from vm/webapp/ and
 * Vue UI files from vm/ui/. Paths, packages, artifact ids and UI routes all come from
 * componentPackage and artifactId, so the component project, the web app pom and the UI agree
 * without sharing state. Entity-level files receive a view map from view(), which precomputes
 * identifier names, member attributes, query signatures and command details. The public methods
 * keep no state between calls, and a few return null when there is nothing to generate.
 */
package com.ai.abc.studio.util;

import com.ai.abc.studio.model.CommandServiceDefinition;
import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.model.ComponentRefs;
import com.ai.abc.studio.model.ComponnetPage;
import com.ai.abc.studio.model.EntityAttributeDefinition;
import com.ai.abc.studio.model.EntityDefinition;
import com.ai.abc.studio.model.QueryServiceDefinition;
import com.ai.abc.studio.model.WebAppDefinition;
import com.ai.abc.studio.service.ComponentQueryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.velocity.VelocityContext;
import org.springframework.util.StringUtils;

/**
 * Renders each generated file from its Velocity template under vm/. Every name of a generated
 * component project derives from the component's name alone, so that a web app that knows its
 * components only by name can refer to them.
 */
public class ComponentVmUtil {

	private ComponentVmUtil() {
	}

	/**
	 * "com.example.CustomerOrder" gives "com.example.customer_order", the package under which the
	 * component's api, service, repository, rest and proxy packages lie.
	 */
	public static String componentPackage(String componentName) {
		// With no dot, idx is -1 and the whole name is converted, e.g. "Order" gives "order".
		int idx = componentName.lastIndexOf(".");
		return componentName.substring(0, idx + 1) + CamelCaseStringUtil.camelCase2UnderScore(componentName.substring(idx + 1)).toLowerCase();
	}

	/**
	 * "com.example.CustomerOrder" gives "customer-order", the artifact id of the component's
	 * parent pom; its modules append "-model", "-api", "-service", "-rest" and "-rest-proxy". The
	 * group id is the base package.
	 */
	public static String artifactId(String componentName) {
		// Also works without a dot, because lastIndexOf gives -1 and the substring starts at 0; a
		// digit joins the word before it, e.g. "Order2Item" becomes "ORDER2_ITEM" and then
		// "order2-item".
		return CamelCaseStringUtil.camelCase2UnderScore(componentName.substring(componentName.lastIndexOf(".") + 1)).toLowerCase().replace('_', '-');
	}

	// ---- component project (ComponentService.zipProject) ----

	public static MemoryFile createMainPom(ComponentDefinition component) throws Exception {
		// The parent pom sits at the root of the project, not inside a module directory.
		return render("pom.xml", context(component), "main-pom");
	}

	public static MemoryFile createModelPom(ComponentDefinition component) throws Exception {
		return render(module(component, "model") + "pom.xml", context(component), "model-pom");
	}

	public static MemoryFile createApiPom(ComponentDefinition component) throws Exception {
		return render(module(component, "api") + "pom.xml", context(component), "api-pom");
	}

	public static MemoryFile createServicePom(ComponentDefinition component) throws Exception {
		return render(module(component, "service") + "pom.xml", context(component), "service-pom");
	}

	public static MemoryFile createRestPom(ComponentDefinition component) throws Exception {
		return render(module(component, "rest") + "pom.xml", context(component), "rest-pom");
	}

	public static MemoryFile createRestProxyPom(ComponentDefinition component) throws Exception {
		return render(module(component, "rest-proxy") + "pom.xml", context(component), "rest-proxy-pom");
	}

	public static MemoryFile createModelCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		String name = entity.getName();
		VelocityContext ctx = context(component, entity);
		// The package is everything before the last dot of the entity's full name; a name without
		// a dot gives an empty package instead of an exception, because of the max with 0.
		ctx.put("pkg", name.substring(0, Math.max(name.lastIndexOf('.'), 0)));
		// A parent entity within the component takes precedence; otherwise the external superclass
		// name is used as it stands.
		ctx.put("parent", StringUtils.hasLength(entity.getParentEntityName()) ? entity.getParentEntityName() : entity.getExtendsFromExternal());
		// Model classes keep the entity's own package as their directory path, while the other
		// layers are placed under the component package.
		return render(module(component, "model") + "src/main/java/" + name.replace('.', '/') + ".java", ctx, "model");
	}

	public static MemoryFile createRepositoryCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		// Repositories go in the service module under <component package>.repository, e.g.
		// "customer-order-service/src/main/java/com/example/customer_order/repository/ItemRepository.java".
		return render(java(component, "service", "repository", entity.getSimpleName() + "Repository"), context(component, entity), "repository");
	}

	public static MemoryFile createApiCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		// Command and query interfaces share the api module and package and differ only in the
		// Service or QueryService suffix.
		return render(java(component, "api", "api", entity.getSimpleName() + "Service"), context(component, entity), "api");
	}

	public static MemoryFile createQueryApiCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		return render(java(component, "api", "api", entity.getSimpleName() + "QueryService"), context(component, entity), "query-api");
	}

	public static MemoryFile createServiceCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		return render(java(component, "service", "service", entity.getSimpleName() + "ServiceImpl"), context(component, entity), "service");
	}

	public static MemoryFile createQueryServiceCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		return render(java(component, "service", "service", entity.getSimpleName() + "QueryServiceImpl"), context(component, entity), "query-service");
	}

	public static MemoryFile createRestProxyCode(ComponentDefinition component, EntityDefinition entity, List<EntityDefinition> commandServiceList) throws Exception {
		return render(java(component, "rest-proxy", "proxy", entity.getSimpleName() + "RestProxy"), context(component, entity), "rest-proxy");
	}

	public static MemoryFile createQueryRestProxyCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		return render(java(component, "rest-proxy", "proxy", entity.getSimpleName() + "QueryRestProxy"), context(component, entity), "query-rest-proxy");
	}

	public static MemoryFile createRestCode(ComponentDefinition component, List<EntityDefinition> queryServiceList, List<EntityDefinition> commandServiceList) throws Exception {
		VelocityContext ctx = context(component, queryServiceList, commandServiceList);
		// These keys let the shared "rest" template serve both here and createWebAppController:
		// the package, class name, layer of the called types and their name suffixes differ
		// between the two.
		ctx.put("pkg", componentPackage(component.getName()) + ".rest");
		ctx.put("className", component.getSimpleName() + "Controller");
		ctx.put("layer", "api");
		ctx.put("querySuffix", "QueryService");
		ctx.put("commandSuffix", "Service");
		return render(java(component, "rest", "rest", component.getSimpleName() + "Controller"), ctx, "rest");
	}

	public static MemoryFile createRestConfigrationCode(ComponentDefinition component, List<EntityDefinition> queryServiceList, List<EntityDefinition> commandServiceList) throws Exception {
		return render(java(component, "rest", "rest", component.getSimpleName() + "RestConfiguration"), context(component, queryServiceList, commandServiceList), "rest-configuration");
	}

	public static MemoryFile createTestCode(ComponentDefinition component, EntityDefinition rootEntity, List<EntityDefinition> entities) throws Exception {
		// No test is written when there is no root entity or the root is abstract; null is
		// returned instead of a file.
		if (null == rootEntity || rootEntity.isAbstract()) {
			return null;
		}
		// Moves the file to src/test/java by swapping the first "/main/" of the main-source path;
		// the module directory ends in "-service/", so the first match is the one after "src".
		String file = java(component, "service", "service", component.getSimpleName() + "ServiceApplicationTests").replaceFirst("/main/", "/test/");
		return render(file, context(component, rootEntity), "test");
	}

	public static MemoryFile createRestTestCode(ComponentDefinition component, List<EntityDefinition> entities) throws Exception {
		// Unlike createTestCode, this looks up the root itself instead of taking it as an
		// argument.
		EntityDefinition root = EntityUtil.getRootEntity(component);
		if (null == root || root.isAbstract()) {
			return null;
		}
		String file = java(component, "rest", "rest", component.getSimpleName() + "RestApplicationTests").replaceFirst("/main/", "/test/");
		return render(file, context(component, root), "rest-test");
	}

	public static MemoryFile createAppCode(ComponentDefinition component, EntityDefinition rootEntity) throws Exception {
		return render(java(component, "service", "service", component.getSimpleName() + "ServiceApplication"), context(component), "app");
	}

	public static MemoryFile createApplicationFile(ComponentDefinition component, EntityDefinition rootEntity) throws Exception {
		return render(module(component, "service") + "src/main/resources/application.properties", context(component), "application");
	}

	public static MemoryFile createRestAppCode(ComponentDefinition component, EntityDefinition rootEntity) throws Exception {
		return render(java(component, "rest", "rest", component.getSimpleName() + "RestApplication"), context(component), "rest-app");
	}

	public static MemoryFile createRestApplicationFile(ComponentDefinition component, EntityDefinition rootEntity) throws Exception {
		return render(module(component, "rest") + "src/main/resources/application.properties", context(component), "rest-application");
	}

	public static MemoryFile createEhcacheFile(ComponentDefinition component) throws Exception {
		return render(module(component, "service") + "src/main/resources/ehcache.xml", context(component), "ehcache");
	}

	/**
	 * Component templates are named without folder or extension, e.g. "repository" reads
	 * vm/component/repository.vm.
	 */
	private static MemoryFile render(String fileName, VelocityContext ctx, String template) throws Exception {
		return VelocityUtil.buildFromVM(fileName, ctx, "vm/component/" + template + ".vm");
	}

	/**
	 * e.g. "com.example.CustomerOrder" with "rest-proxy" gives "customer-order-rest-proxy/".
	 */
	private static String module(ComponentDefinition component, String module) {
		return artifactId(component.getName()) + "-" + module + "/";
	}

	private static String java(ComponentDefinition component, String module, String subPackage, String simpleName) {
		return module(component, module) + "src/main/java/" + (componentPackage(component.getName()) + "." + subPackage).replace('.', '/') + "/" + simpleName + ".java";
	}

	/**
	 * The base context for every component template: the component as c, its artifact id as aid,
	 * its package as cp, a property placeholder and the model packages.
	 */
	private static VelocityContext context(ComponentDefinition component) {
		String aid = artifactId(component.getName());
		VelocityContext ctx = new VelocityContext();
		ctx.put("c", component);
		ctx.put("aid", aid);
		ctx.put("cp", componentPackage(component.getName()));
		// Produces the literal text "${customer-order.rest.url}" for the templates to write out;
		// Velocity inserts it as text and does not resolve it, so it stays a Spring property
		// placeholder in the output.
		ctx.put("prop", "${" + aid + ".rest.url}");
		// An instance of the commons-lang StringUtils lets templates call its static helpers
		// through $SU.
		ctx.put("SU", new org.apache.commons.lang.StringUtils());
		// A TreeSet keeps the packages unique and sorted, so the rendered output is the same from
		// run to run.
		Set<String> packages = new TreeSet<>();
		for (EntityDefinition entity : component.getEntities()) {
			// Entities whose UML type is uml.ExternalClass, compared ignoring case, are left out
			// of the package list.
			if (!"uml.ExternalClass".equalsIgnoreCase(entity.getUmlType())) {
				packages.add(entity.getName().substring(0, Math.max(entity.getName().lastIndexOf('.'), 0)));
			}
		}
		ctx.put("modelPackages", packages);
		return ctx;
	}

	private static VelocityContext context(ComponentDefinition component, EntityDefinition entity) throws Exception {
		VelocityContext ctx = context(component);
		ctx.put("v", view(component, entity));
		return ctx;
	}

	/**
	 * Builds one view per entity in each list, keeping list order, for the controller-level
	 * templates.
	 */
	private static VelocityContext context(ComponentDefinition component, List<EntityDefinition> queryServiceList, List<EntityDefinition> commandServiceList) throws Exception {
		VelocityContext ctx = context(component);
		List<Map<String, Object>> queryViews = new ArrayList<>();
		for (EntityDefinition entity : queryServiceList) {
			queryViews.add(view(component, entity));
		}
		List<Map<String, Object>> commandViews = new ArrayList<>();
		for (EntityDefinition entity : commandServiceList) {
			commandViews.add(view(component, entity));
		}
		ctx.put("queryViews", queryViews);
		ctx.put("commandViews", commandViews);
		return ctx;
	}

	/**
	 * What the templates need of an entity: e, var, idName, idType, idGet, members (attributes holding
	 * other entities), queries (method, decl, names, requestParams, query) and commands (name, action,
	 * and for DELETE_MEMBER attr, memberIdType, memberIdGet).
	 */
	private static Map<String, Object> view(ComponentDefinition component, EntityDefinition entity) throws Exception {
		Map<String, Object> view = new HashMap<>();
		// With no identifier the view falls back to "id", "Long" and "getId", so templates always
		// receive all three id values.
		EntityAttributeDefinition id = EntityUtil.getIdentifier(component, entity);
		view.put("e", entity);
		view.put("var", StringUtils.uncapitalize(entity.getSimpleName()));
		view.put("idName", null == id ? "id" : id.getName());
		view.put("idType", null == id ? "Long" : id.getDataType());
		view.put("idGet", "get" + (null == id ? "Id" : StringUtils.capitalize(id.getName())));
		// The map is kept for the DELETE_MEMBER lookup below; the view receives only its keys.
		Map<EntityAttributeDefinition, EntityDefinition> members = EntityUtil.getMemEntities(component, entity, null);
		view.put("members", members.keySet());
		List<Map<String, Object>> queries = new ArrayList<>();
		// A null query list is treated as empty.
		for (QueryServiceDefinition query : null == entity.getQueryServices() ? new ArrayList<QueryServiceDefinition>() : entity.getQueryServices()) {
			Map<String, Object> q = new HashMap<>();
			List<String[]> params = queryParameters(query);
			List<String> decl = new ArrayList<>();
			List<String> names = new ArrayList<>();
			List<String> requestParams = new ArrayList<>();
			String queryString = "";
			// For "findByCode(String code, Long id)", decl becomes "String code, Long id", names
			// "code, id", and query "?code={code}&id={id}".
			for (String[] param : params) {
				decl.add(param[0] + " " + param[1]);
				names.add(param[1]);
				// Each parameter becomes a bound request parameter, e.g. @RequestParam("code")
				// String code.
				requestParams.add("@RequestParam(\"" + param[1] + "\") " + param[0] + " " + param[1]);
				queryString += (queryString.isEmpty() ? "?" : "&") + param[1] + "={" + param[1] + "}";
			}
			q.put("method", queryName(query));
			q.put("decl", String.join(", ", decl));
			q.put("names", String.join(", ", names));
			q.put("requestParams", String.join(", ", requestParams));
			q.put("query", queryString);
			queries.add(q);
		}
		view.put("queries", queries);
		List<Map<String, Object>> commands = new ArrayList<>();
		for (CommandServiceDefinition command : null == entity.getCommandServices() ? new ArrayList<CommandServiceDefinition>() : entity.getCommandServices()) {
			Map<String, Object> c = new HashMap<>();
			c.put("name", command.getName());
			// String.valueOf turns a missing action into the text "null" instead of failing.
			c.put("action", String.valueOf(command.getAction()));
			if (CommandServiceDefinition.Action.DELETE_MEMBER == command.getAction()) {
				// The member entity must have an identifier, because its type and getter name are
				// read directly.
				EntityDefinition member = EntityUtil.getMemberEntity(component, command);
				EntityAttributeDefinition memberId = EntityUtil.getIdentifier(component, member);
				c.put("memberIdType", memberId.getDataType());
				c.put("memberIdGet", "get" + StringUtils.capitalize(memberId.getName()));
				// The attribute is matched by identity: the first member attribute whose entity is
				// the same object as the command's member; if none matches, attr is not set.
				for (Map.Entry<EntityAttributeDefinition, EntityDefinition> entry : members.entrySet()) {
					if (entry.getValue() == member) {
						c.put("attr", entry.getKey());
						break;
					}
				}
			}
			commands.add(c);
		}
		view.put("commands", commands);
		return view;
	}


	// ---- web app back end (WebAppService.zipWebApp) ----

	public static MemoryFile createWebAppPom(WebAppDefinition webApp) throws Exception {
		VelocityContext ctx = webAppContext(webApp);
		// A lower-cased "com.example.Shop" gives group id "com.example" and artifact id "shop"; a
		// name with no dot is used as both.
		String pkg = webApp.getName().toLowerCase();
		ctx.put("groupId", pkg.contains(".") ? pkg.substring(0, pkg.lastIndexOf(".")) : pkg);
		ctx.put("artifactId", pkg.substring(pkg.lastIndexOf(".") + 1));
		return VelocityUtil.buildFromVM("pom.xml", ctx, "vm/webapp/pom.vm");
	}

	public static MemoryFile createWebAppApplicationFile(WebAppDefinition webApp) throws Exception {
		return VelocityUtil.buildFromVM("src/main/resources/application.properties", webAppContext(webApp), "vm/webapp/application.properties.vm");
	}

	public static MemoryFile createWebAppMainCode(WebAppDefinition webApp) throws Exception {
		VelocityContext ctx = webAppContext(webApp);
		// The class name comes from the last part of the web app name, capitalized, e.g.
		// "com.example.shop" gives ShopApplication.java in the directory from webAppDir.
		return VelocityUtil.buildFromVM(webAppDir(webApp) + ctx.get("simple") + "Application.java", ctx, "vm/webapp/Application.vm");
	}

	/**
	 * The component's rest controller again, with the same paths, calling the component's rest
	 * proxies; query proxies exist only for entities with declared queries.
	 */
	public static MemoryFile createWebAppController(WebAppDefinition webApp, ComponentDefinition component, List<EntityDefinition> queryServiceList, List<EntityDefinition> commandServiceList) throws Exception {
		// Only entities with a non-null, non-empty query list are kept, while command entities are
		// passed through unfiltered.
		List<EntityDefinition> queryProxies = new ArrayList<>();
		for (EntityDefinition entity : queryServiceList) {
			if (null != entity.getQueryServices() && !entity.getQueryServices().isEmpty()) {
				queryProxies.add(entity);
			}
		}
		VelocityContext ctx = context(component, queryProxies, commandServiceList);
		// Compared with createRestCode, the package and class name move to the web app, the called
		// types are the proxies and crossOrigin is added; the template is the same "rest" one.
		ctx.put("pkg", webApp.getName().toLowerCase() + ".controller");
		ctx.put("className", component.getSimpleName() + "WebController");
		ctx.put("crossOrigin", true);
		ctx.put("layer", "proxy");
		ctx.put("querySuffix", "QueryRestProxy");
		ctx.put("commandSuffix", "RestProxy");
		return render(webAppDir(webApp) + "controller/" + component.getSimpleName() + "WebController.java", ctx, "rest");
	}

	/**
	 * Renders OfferToOrderItemController from the root entities of three components; returns null
	 * unless the order root has a CREATE_WITH_MEMBER command and at least one member attribute.
	 */
	public static MemoryFile createOfferToOrderItemFile(WebAppDefinition webApp, ComponentDefinition customerOrderComponent, ComponentDefinition offerComponent, ComponentDefinition productSpecComponent) throws Exception {
		EntityDefinition order = EntityUtil.getRootEntity(customerOrderComponent);
		Map<EntityAttributeDefinition, EntityDefinition> members = EntityUtil.getMemEntities(customerOrderComponent, order, null);
		VelocityContext ctx = webAppContext(webApp);
		// When several commands are CREATE_WITH_MEMBER, the last one wins, since each put
		// overwrites "command".
		for (CommandServiceDefinition command : null == order.getCommandServices() ? new ArrayList<CommandServiceDefinition>() : order.getCommandServices()) {
			if (command.getAction() == CommandServiceDefinition.Action.CREATE_WITH_MEMBER) {
				ctx.put("command", command.getName());
			}
		}
		// The loop's result is read from the context: the key exists only if some command matched.
		if (!ctx.containsKey("command") || members.isEmpty()) {
			return null;
		}
		// Only the first member attribute in the map's iteration order is used, so with several
		// members the map EntityUtil returns decides which one.
		EntityAttributeDefinition memberAttr = members.keySet().iterator().next();
		List<String> itemAttrs = new ArrayList<>();
		for (EntityAttributeDefinition attr : EntityUtil.getAttributesIncludeParent(customerOrderComponent, members.get(memberAttr))) {
			// Item fields are limited to plain values: no identifier, no lists and no dotted types
			// such as entities or java.* classes; each is quoted, e.g. "quantity", "price".
			if (!attr.isIdentifier() && !attr.isList() && !attr.getDataType().contains(".")) {
				itemAttrs.add("\"" + attr.getName() + "\"");
			}
		}
		ctx.put("order", order);
		ctx.put("memberAttr", memberAttr);
		ctx.put("itemAttrs", String.join(", ", itemAttrs));
		// Adds orderProxy/orderId, offerProxy/offerId and productSpecProxy/productSpecId; the
		// order uses its command proxy and the other two their query proxies.
		putRoot(ctx, "order", customerOrderComponent, "RestProxy");
		putRoot(ctx, "offer", offerComponent, "QueryRestProxy");
		putRoot(ctx, "productSpec", productSpecComponent, "QueryRestProxy");
		return VelocityUtil.buildFromVM(webAppDir(webApp) + "controller/OfferToOrderItemController.java", ctx, "vm/webapp/OfferToOrderItemController.vm");
	}

	private static VelocityContext webAppContext(WebAppDefinition webApp) {
		VelocityContext ctx = new VelocityContext();
		List<Map<String, String>> components = new ArrayList<>();
		for (ComponentRefs ref : webApp.getComponentRefs()) {
			Map<String, String> component = new HashMap<>();
			// Each referenced name must contain a dot, because the group id is cut before the last
			// dot.
			component.put("groupId", ref.getName().substring(0, ref.getName().lastIndexOf(".")));
			component.put("aid", artifactId(ref.getName()));
			component.put("cp", componentPackage(ref.getName()));
			components.add(component);
		}
		ctx.put("webPkg", webApp.getName().toLowerCase());
		// simple keeps the original case of the last name part, while webPkg is lower-cased.
		ctx.put("simple", StringUtils.capitalize(webApp.getName().substring(webApp.getName().lastIndexOf(".") + 1)));
		ctx.put("components", components);
		return ctx;
	}

	private static String webAppDir(WebAppDefinition webApp) {
		return "src/main/java/" + webApp.getName().toLowerCase().replace('.', '/') + "/";
	}

	private static void putRoot(VelocityContext ctx, String key, ComponentDefinition component, String suffix) {
		EntityDefinition root = EntityUtil.getRootEntity(component);
		// e.g. a root Order in com.example.CustomerOrder with suffix "RestProxy" gives
		// "com.example.customer_order.proxy.OrderRestProxy".
		ctx.put(key + "Proxy", componentPackage(component.getName()) + ".proxy." + root.getSimpleName() + suffix);
		// The root must exist and have an identifier, since both are dereferenced here.
		ctx.put(key + "Id", EntityUtil.getIdentifier(component, root).getDataType());
	}

	// ---- web app UI (WebAppService.zipUiFiles) ----

	public static MemoryFile createConfigJs(WebAppDefinition webApp) throws Exception {
		// The base URL is fixed; nothing from the web app goes into config.js.
		return uiFile("src/config.js", "config.js", "baseUrl", "http://localhost:8090");
	}

	public static MemoryFile createEntityDetailPage(WebAppDefinition webApp, ComponentDefinition component, EntityDefinition entity, List<EntityAttributeDefinition> attributes) throws Exception {
		// The page loads from <entity url>/findById and shows only plain attributes, e.g. entity
		// Order in com.example.CustomerOrder fetches "/customer-order/order/findById".
		return uiFile(pageDir(component) + entity.getSimpleName() + "Detail.vue", "entityDetail.vue", "title", entity.getSimpleName(),
				"idName", idName(component, entity), "url", entityUrl(component, entity) + "/findById", "columns", jsList(plainNames(attributes)));
	}

	public static MemoryFile createCommandPages(WebAppDefinition webApp, ComponentDefinition component, EntityDefinition entity, List<String> entityNameIncludeParent, CommandServiceDefinition command, List<EntityAttributeDefinition> attributes) throws Exception {
		String action = command.getAction().name();
		String idName = idName(component, entity);
		// "memberId" is the default; only DELETE_MEMBER uses the member entity's identifier name
		// instead.
		String memberIdName = "memberId";
		if (command.getAction() == CommandServiceDefinition.Action.DELETE_MEMBER) {
			memberIdName = idName(component, EntityUtil.getMemberEntity(component, command));
		}
		List<String> fields = plainNames(attributes);
		// With no plain attributes passed in, the form falls back to the entity's own and
		// inherited plain attributes, minus its identifier.
		if (fields.isEmpty()) {
			fields = plainNames(EntityUtil.getAttributesIncludeParent(component, entity));
			fields.remove(idName);
		}
		List<Map<String, Object>> members = new ArrayList<>();
		Map<String, String> imports = new LinkedHashMap<>();
		StringBuilder membersInit = new StringBuilder("{");
		// Only CREATE_WITH_MEMBER embeds member detail components; for Order with member attribute
		// items of type OrderItem, this imports OrderItemDetail from ./order/OrderItemDetail.vue
		// and membersInit becomes "{ items: {}, }".
		if (command.getAction() == CommandServiceDefinition.Action.CREATE_WITH_MEMBER) {
			for (Map.Entry<EntityAttributeDefinition, EntityDefinition> member : EntityUtil.getMemEntities(component, entity, null).entrySet()) {
				String tag = member.getValue().getSimpleName() + "Detail";
				imports.put(tag, "./" + uncap(entity.getSimpleName()) + "/" + tag + ".vue");
				members.add(map("attr", member.getKey().getName(), "tag", tag, "list", member.getKey().isList()));
				membersInit.append(" ").append(member.getKey().getName()).append(": {},");
			}
		}
		String modal = null;
		for (QueryServiceDefinition query : null == entity.getQueryServices() ? new ArrayList<QueryServiceDefinition>() : entity.getQueryServices()) {
			// Only the first query flagged createQueryModel gets a modal, and CREATE pages get
			// none; e.g. "findByCode(String code)" gives FindByCodeModal from
			// ./modal/findByCodeModal.vue.
			if (null == modal && query.isCreateQueryModel() && command.getAction() != CommandServiceDefinition.Action.CREATE) {
				modal = StringUtils.capitalize(queryName(query)) + "Modal";
				imports.put(modal, "./modal/" + queryName(query) + "Modal.vue");
			}
		}
		// memberParam avoids a clash when the member's identifier has the same name as the
		// entity's, e.g. both "id" gives "memberId"; null values such as a missing modal are
		// dropped by map().
		return uiFile(pageDir(component) + command.getName() + ".vue", "commandPage.vue", "title", command.getName(), "action", action,
				"url", entityUrl(component, entity) + "/" + command.getName(), "idName", idName, "memberIdName", memberIdName,
				"memberParam", memberIdName.equals(idName) ? "member" + StringUtils.capitalize(idName) : memberIdName,
				"fields", jsList(fields), "members", members, "membersInit", membersInit.append(" }").toString(),
				"imports", importList(imports), "modal", modal);
	}

	public static MemoryFile createMemberDetailPage(ComponentDefinition component, List<String> entityNameIncludeParent, ComponentQueryService componentQueryService, EntityDefinition memberEntity) throws Exception {
		// The first name in entityNameIncludeParent picks the folder, so the file lands where
		// createCommandPages imports it when that name is the owning entity.
		String owner = entityNameIncludeParent.get(0);
		List<Map<String, Object>> refs = new ArrayList<>();
		Map<String, String> imports = new LinkedHashMap<>();
		for (EntityAttributeDefinition attribute : EntityUtil.getAttributesIncludeParent(component, memberEntity)) {
			String dataType = attribute.getDataType();
			// belongsToRel attributes and plain or java.* types get no reference picker.
			if (attribute.isBelongsToRel() || !isEntityType(dataType)) {
				continue;
			}
			EntityDefinition refEntity = EntityUtil.findEntityInComponent(component, dataType);
			// A reference inside this component gets an inner query modal only when the attribute
			// is declared on the member itself, not inherited; contains compares by identity,
			// since the class does not override equals.
			if (null != refEntity && memberEntity.getAttributes().contains(attribute)) {
				String tag = refEntity.getSimpleName() + "InnerQueryModal";
				imports.put(tag, "../modal/" + tag + ".vue");
				refs.add(map("attr", attribute.getName(), "tag", tag, "list", attribute.isList()));
				continue;
			}
			// Otherwise the type is looked up by full name through ComponentQueryService and gets
			// an EntityPicker aimed at that component's findById URL; if no component has it, the
			// attribute gets no ref.
			ComponentDefinition refComponent = componentQueryService.getComponentByEntityFullName(dataType);
			refEntity = null == refComponent ? null : EntityUtil.findEntityInComponent(refComponent, dataType);
			if (null != refEntity) {
				imports.put("EntityPicker", "../../../components/EntityPicker.vue");
				refs.add(map("attr", attribute.getName(), "tag", "EntityPicker", "list", attribute.isList(),
						"url", entityUrl(refComponent, refEntity) + "/findById"));
			}
		}
		String name = memberEntity.getSimpleName() + "Detail";
		return uiFile(pageDir(component) + uncap(owner.substring(owner.lastIndexOf(".") + 1)) + "/" + name + ".vue", "memberDetail.vue",
				"name", name, "fields", jsList(plainNames(EntityUtil.getAttributesIncludeParent(component, memberEntity))),
				"refs", refs, "imports", importList(imports));
	}

	public static MemoryFile createInnerQueryModalPage(ComponentDefinition component, EntityDefinition modalEntity) throws Exception {
		// Returns null when there is no entity to build a modal for.
		if (null == modalEntity) {
			return null;
		}
		String name = modalEntity.getSimpleName() + "InnerQueryModal";
		return uiFile(pageDir(component) + "modal/" + name + ".vue", "innerQueryModal.vue", "name", name,
				"url", entityUrl(component, modalEntity) + "/findById");
	}

	public static MemoryFile createQueryPages(WebAppDefinition webApp, ComponentDefinition component, QueryServiceDefinition queryService, EntityDefinition entity, List<EntityAttributeDefinition> attributes) throws Exception {
		String detail = null;
		// Rows link to a detail route only when the entity declares commands, e.g.
		// "/customer-order/OrderDetail/"; otherwise detail stays null and map() leaves it out.
		if (null != entity.getCommandServices() && !entity.getCommandServices().isEmpty()) {
			detail = "/" + artifactId(component.getName()) + "/" + entity.getSimpleName() + "Detail/";
		}
		return uiFile(pageDir(component) + queryName(queryService) + ".vue", "queryPage.vue", "title", queryName(queryService),
				"url", entityUrl(component, entity) + "/" + queryName(queryService), "params", jsList(queryParams(queryService)),
				"columns", jsList(plainNames(EntityUtil.getAttributesIncludeParent(component, entity))),
				"detail", detail, "idName", idName(component, entity));
	}

	public static MemoryFile createQueryModalPage(WebAppDefinition webApp, ComponentDefinition component, QueryServiceDefinition queryService, EntityDefinition entity, List<EntityAttributeDefinition> attributes) throws Exception {
		// The component name is capitalized while the file name keeps the query's own case,
		// matching the import path createCommandPages writes.
		String name = StringUtils.capitalize(queryName(queryService)) + "Modal";
		return uiFile(pageDir(component) + "modal/" + queryName(queryService) + "Modal.vue", "queryModal.vue", "name", name,
				"title", queryName(queryService), "url", entityUrl(component, entity) + "/" + queryName(queryService),
				"params", jsList(queryParams(queryService)), "columns", jsList(plainNames(EntityUtil.getAttributesIncludeParent(component, entity))));
	}

	public static MemoryFile createOfferToOrderItemPage(WebAppDefinition webApp, ComponentDefinition customerOrderComponent, ComponentDefinition offerComponent, ComponentDefinition productSpecComponent) throws Exception {
		// The URL is fixed at "/offerToOrderItem" rather than derived from a component.
		return uiFile(pageDir(customerOrderComponent) + "createOrderItemDetail.vue", "offerToOrderItem.vue", "url", "/offerToOrderItem");
	}

	public static MemoryFile createNavBar(WebAppDefinition webApp, Map<String, List<ComponnetPage>> componentPageMap) throws Exception {
		List<Map<String, Object>> groups = new ArrayList<>();
		// A TreeMap sorts groups by component name for a stable menu order; each page path is
		// "/<artifact id>/<page name>", the same form the router uses.
		for (Map.Entry<String, List<ComponnetPage>> entry : new TreeMap<>(componentPageMap).entrySet()) {
			List<Map<String, Object>> pages = new ArrayList<>();
			for (ComponnetPage page : entry.getValue()) {
				pages.add(map("name", page.getPageName(), "path", "/" + artifactId(entry.getKey()) + "/" + page.getPageName()));
			}
			// The group title is the last part of the component name, e.g. "CustomerOrder".
			groups.add(map("title", entry.getKey().substring(entry.getKey().lastIndexOf(".") + 1), "pages", pages));
		}
		return uiFile("src/components/NavBar.vue", "navBar.vue", "groups", groups);
	}

	public static MemoryFile createIndexJs(WebAppDefinition webApp, Map<String, List<ComponnetPage>> componentPageMap) throws Exception {
		List<Map<String, Object>> routes = new ArrayList<>();
		String home = "/";
		for (Map.Entry<String, List<ComponnetPage>> entry : new TreeMap<>(componentPageMap).entrySet()) {
			for (ComponnetPage page : entry.getValue()) {
				String file = artifactId(entry.getKey()) + "/" + page.getPageName();
				// home becomes the first route's path and later routes leave it unchanged; with no
				// pages it stays "/".
				home = routes.isEmpty() ? "/" + file : home;
				StringBuilder path = new StringBuilder("/" + file);
				List<String> params = new ArrayList<>();
				for (String param : null == page.getParameters() ? new ArrayList<String>() : page.getParameters()) {
					// Colons are removed and a repeated name gets a "member" prefix, e.g.
					// parameters ":id", ":id" give the path
					// "/customer-order/deleteItem/:id?/:memberId?".
					param = param.replace(":", "");
					params.add(params.contains(param) ? "member" + StringUtils.capitalize(param) : param);
					path.append("/:").append(params.get(params.size() - 1)).append("?");
				}
				// var names are Page0, Page1 and so on, numbered by position across all
				// components.
				routes.add(map("var", "Page" + routes.size(), "file", file + ".vue", "path", path.toString()));
			}
		}
		return uiFile("src/router/index.js", "router.js", "routes", routes, "home", home);
	}

	private static MemoryFile uiFile(String fileName, String template, Object... keyValues) throws Exception {
		// The key-value pairs form the whole context, so UI templates see only what each caller
		// passes here.
		VelocityContext ctx = new VelocityContext(map(keyValues));
		return VelocityUtil.buildFromVM(fileName, ctx, "vm/ui/" + template + ".vm");
	}

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new HashMap<>();
		// Arguments alternate key and value; a null value is skipped so the template sees the key
		// as unset, and an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			if (null != keyValues[i + 1]) {
				map.put((String) keyValues[i], keyValues[i + 1]);
			}
		}
		return map;
	}

	private static List<Map<String, Object>> importList(Map<String, String> imports) {
		List<Map<String, Object>> list = new ArrayList<>();
		// The callers pass LinkedHashMaps, so imports keep the order they were first added, with
		// one entry per name.
		for (Map.Entry<String, String> entry : imports.entrySet()) {
			list.add(map("name", entry.getKey(), "path", entry.getValue()));
		}
		return list;
	}

	private static String pageDir(ComponentDefinition component) {
		// All UI pages of a component share one folder named by its artifact id, matching the
		// route prefix used by createNavBar and createIndexJs.
		return "src/pages/" + artifactId(component.getName()) + "/";
	}

	private static String entityUrl(ComponentDefinition component, EntityDefinition entity) {
		return "/" + artifactId(component.getName()) + "/" + uncap(entity.getSimpleName());
	}

	private static String uncap(String name) {
		return StringUtils.uncapitalize(name);
	}

	private static String idName(ComponentDefinition component, EntityDefinition entity) {
		// Uses the same "id" fallback as view().
		EntityAttributeDefinition identifier = EntityUtil.getIdentifier(component, entity);
		return null == identifier ? "id" : identifier.getName();
	}

	private static boolean isEntityType(String dataType) {
		// A dotted type outside java.* counts as an entity reference, e.g. "com.example.Product"
		// does, while "java.util.Date" and "String" do not.
		return null != dataType && dataType.contains(".") && !dataType.startsWith("java.");
	}

	private static List<String> plainNames(List<EntityAttributeDefinition> attributes) {
		Set<String> names = new LinkedHashSet<>();
		for (EntityAttributeDefinition attribute : attributes) {
			// A LinkedHashSet drops repeated names, such as an attribute repeated from a parent,
			// and keeps the first order; null entries, lists, belongsToRel and entity types are
			// left out.
			if (null != attribute && !attribute.isList() && !attribute.isBelongsToRel() && !isEntityType(attribute.getDataType())) {
				names.add(attribute.getName());
			}
		}
		return new ArrayList<>(names);
	}

	private static String queryName(QueryServiceDefinition query) {
		// The name must contain "("; otherwise indexOf gives -1 and substring throws.
		return query.getName().substring(0, query.getName().indexOf("("));
	}

	private static List<String> queryParams(QueryServiceDefinition query) {
		List<String> params = new ArrayList<>();
		for (String[] param : queryParameters(query)) {
			params.add(param[1]);
		}
		return params;
	}

	/**
	 * The type and name of each parameter in a query's signature, such as "findByCode(String code)".
	 */
	private static List<String[]> queryParameters(QueryServiceDefinition query) {
		String signature = query.getName();
		List<String[]> params = new ArrayList<>();
		// Splits the text between the first "(" and the last ")" on commas; a part with no space,
		// such as the empty part of "find()", yields no parameter.
		for (String param : signature.substring(signature.indexOf('(') + 1, signature.lastIndexOf(')')).split(",")) {
			// The last space separates type from name, so "java.util.List<String> codes" gives
			// type "java.util.List<String>" and name "codes".
			int sp = param.trim().lastIndexOf(' ');
			if (sp > 0) {
				params.add(new String[] {param.trim().substring(0, sp).trim(), param.trim().substring(sp + 1)});
			}
		}
		return params;
	}

	private static String jsList(List<String> names) {
		StringBuilder js = new StringBuilder("[");
		for (String name : names) {
			// Builds a JavaScript array literal with single quotes, e.g. "['code', 'name']"; an
			// empty list gives "[]".
			js.append(js.length() > 1 ? ", '" : "'").append(name).append("'");
		}
		return js.append("]").toString();
	}

}
