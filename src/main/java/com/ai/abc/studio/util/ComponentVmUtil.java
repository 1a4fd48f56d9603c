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
import java.util.List;
import java.util.Map;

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
		int idx = componentName.lastIndexOf(".");
		return componentName.substring(0, idx + 1) + CamelCaseStringUtil.camelCase2UnderScore(componentName.substring(idx + 1)).toLowerCase();
	}

	/**
	 * "com.example.CustomerOrder" gives "customer-order", the artifact id of the component's
	 * parent pom; its modules append "-model", "-api", "-service", "-rest" and "-rest-proxy". The
	 * group id is the base package.
	 */
	public static String artifactId(String componentName) {
		return CamelCaseStringUtil.camelCase2UnderScore(componentName.substring(componentName.lastIndexOf(".") + 1)).toLowerCase().replace('_', '-');
	}

	// ---- component project (ComponentService.zipProject) ----

	public static MemoryFile createMainPom(ComponentDefinition component) throws Exception {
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
		ctx.put("pkg", name.substring(0, Math.max(name.lastIndexOf('.'), 0)));
		ctx.put("parent", org.springframework.util.StringUtils.hasLength(entity.getParentEntityName()) ? entity.getParentEntityName() : entity.getExtendsFromExternal());
		return render(module(component, "model") + "src/main/java/" + name.replace('.', '/') + ".java", ctx, "model");
	}

	public static MemoryFile createRepositoryCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		return render(java(component, "service", "repository", entity.getSimpleName() + "Repository"), context(component, entity), "repository");
	}

	public static MemoryFile createApiCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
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
		return render(java(component, "rest", "rest", component.getSimpleName() + "Controller"), context(component, queryServiceList, commandServiceList), "rest");
	}

	public static MemoryFile createRestConfigrationCode(ComponentDefinition component, List<EntityDefinition> queryServiceList, List<EntityDefinition> commandServiceList) throws Exception {
		return render(java(component, "rest", "rest", component.getSimpleName() + "RestConfiguration"), context(component, queryServiceList, commandServiceList), "rest-configuration");
	}

	public static MemoryFile createTestCode(ComponentDefinition component, EntityDefinition rootEntity, List<EntityDefinition> entities) throws Exception {
		if (null == rootEntity || rootEntity.isAbstract()) {
			return null;
		}
		String file = java(component, "service", "service", component.getSimpleName() + "ServiceApplicationTests").replaceFirst("/main/", "/test/");
		return render(file, context(component, rootEntity), "test");
	}

	public static MemoryFile createRestTestCode(ComponentDefinition component, List<EntityDefinition> entities) throws Exception {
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

	private static MemoryFile render(String fileName, VelocityContext ctx, String template) throws Exception {
		return VelocityUtil.buildFromVM(fileName, ctx, "vm/component/" + template + ".vm");
	}

	private static String module(ComponentDefinition component, String module) {
		return artifactId(component.getName()) + "-" + module + "/";
	}

	private static String java(ComponentDefinition component, String module, String subPackage, String simpleName) {
		return module(component, module) + "src/main/java/" + (componentPackage(component.getName()) + "." + subPackage).replace('.', '/') + "/" + simpleName + ".java";
	}

	private static VelocityContext context(ComponentDefinition component) {
		String aid = artifactId(component.getName());
		VelocityContext ctx = new VelocityContext();
		ctx.put("c", component);
		ctx.put("aid", aid);
		ctx.put("cp", componentPackage(component.getName()));
		ctx.put("prop", "${" + aid + ".rest.url}");
		ctx.put("SU", new org.apache.commons.lang.StringUtils());
		java.util.Set<String> packages = new java.util.TreeSet<>();
		for (EntityDefinition entity : component.getEntities()) {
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

	private static VelocityContext context(ComponentDefinition component, List<EntityDefinition> queryServiceList, List<EntityDefinition> commandServiceList) throws Exception {
		VelocityContext ctx = context(component);
		List<Map<String, Object>> queryViews = new java.util.ArrayList<>();
		for (EntityDefinition entity : queryServiceList) {
			queryViews.add(view(component, entity));
		}
		List<Map<String, Object>> commandViews = new java.util.ArrayList<>();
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
		Map<String, Object> view = new java.util.HashMap<>();
		EntityAttributeDefinition id = EntityUtil.getIdentifier(component, entity);
		view.put("e", entity);
		view.put("var", org.springframework.util.StringUtils.uncapitalize(entity.getSimpleName()));
		view.put("idName", null == id ? "id" : id.getName());
		view.put("idType", null == id ? "Long" : id.getDataType());
		view.put("idGet", "get" + (null == id ? "Id" : org.springframework.util.StringUtils.capitalize(id.getName())));
		Map<EntityAttributeDefinition, EntityDefinition> members = EntityUtil.getMemEntities(component, entity, null);
		view.put("members", members.keySet());
		List<Map<String, Object>> queries = new java.util.ArrayList<>();
		for (QueryServiceDefinition query : null == entity.getQueryServices() ? new java.util.ArrayList<QueryServiceDefinition>() : entity.getQueryServices()) {
			Map<String, Object> q = new java.util.HashMap<>();
			String sig = query.getName();
			int idx = sig.indexOf('(');
			List<String[]> params = new java.util.ArrayList<>();
			if (idx < 0 && null != query.getParameters()) {
				for (com.ai.abc.studio.model.QueryServiceParameter parameter : query.getParameters()) {
					params.add(new String[] {parameter.getDataType(), parameter.getName()});
				}
			} else if (idx >= 0) {
				for (String param : sig.substring(idx + 1, sig.lastIndexOf(')')).split(",")) {
					int sp = param.trim().lastIndexOf(' ');
					if (sp > 0) {
						params.add(new String[] {param.trim().substring(0, sp).trim(), param.trim().substring(sp + 1)});
					}
				}
			}
			List<String> decl = new java.util.ArrayList<>();
			List<String> names = new java.util.ArrayList<>();
			List<String> requestParams = new java.util.ArrayList<>();
			String queryString = "";
			for (String[] param : params) {
				decl.add(param[0] + " " + param[1]);
				names.add(param[1]);
				requestParams.add("@RequestParam(\"" + param[1] + "\") " + param[0] + " " + param[1]);
				queryString += (queryString.isEmpty() ? "?" : "&") + param[1] + "={" + param[1] + "}";
			}
			q.put("method", (idx < 0 ? sig : sig.substring(0, idx)).trim());
			q.put("decl", String.join(", ", decl));
			q.put("names", String.join(", ", names));
			q.put("requestParams", String.join(", ", requestParams));
			q.put("query", queryString);
			queries.add(q);
		}
		view.put("queries", queries);
		List<Map<String, Object>> commands = new java.util.ArrayList<>();
		for (CommandServiceDefinition command : null == entity.getCommandServices() ? new java.util.ArrayList<CommandServiceDefinition>() : entity.getCommandServices()) {
			Map<String, Object> c = new java.util.HashMap<>();
			c.put("name", command.getName());
			c.put("action", String.valueOf(command.getAction()));
			if (CommandServiceDefinition.Action.DELETE_MEMBER == command.getAction()) {
				EntityDefinition member = EntityUtil.getMemberEntity(component, command);
				EntityAttributeDefinition memberId = EntityUtil.getIdentifier(component, member);
				c.put("memberIdType", memberId.getDataType());
				c.put("memberIdGet", "get" + org.springframework.util.StringUtils.capitalize(memberId.getName()));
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
		return VelocityUtil.buildFromVM(webAppDir(webApp) + ctx.get("simple") + "Application.java", ctx, "vm/webapp/Application.vm");
	}

	public static MemoryFile createWebAppController(WebAppDefinition webApp, ComponentDefinition component, List<EntityDefinition> queryServiceList, List<EntityDefinition> commandServiceList) throws Exception {
		VelocityContext ctx = webAppContext(webApp);
		List<Map<String, Object>> proxies = new ArrayList<>();
		List<Map<String, Object>> methods = new ArrayList<>();
		for (EntityDefinition entity : commandServiceList) {
			if (null == entity.getCommandServices() || entity.getCommandServices().isEmpty()) {
				continue;
			}
			String proxy = addProxy(proxies, component, entity, "RestProxy");
			String body = "@RequestBody " + entity.getName() + " busiObj";
			for (CommandServiceDefinition command : entity.getCommandServices()) {
				String params = "@RequestParam " + idType(component, entity) + " id";
				switch (command.getAction()) {
				case CREATE:
					params = body;
					break;
				case CREATE_WITH_MEMBER:
					params += ", " + body;
					break;
				case DELETE_MEMBER:
					params += ", @RequestParam " + idType(component, EntityUtil.getMemberEntity(component, command)) + " memberId";
					break;
				default:
				}
				addMethod(methods, command.getAction().name().startsWith("DELETE") ? "Delete" : "Post", entity, command.getName(), params, proxy)
						.put("ret", command.getAction() != CommandServiceDefinition.Action.DELETE);
			}
		}
		for (EntityDefinition entity : queryServiceList) {
			if (null == entity.getQueryServices() || entity.getQueryServices().isEmpty()) {
				continue;
			}
			String proxy = addProxy(proxies, component, entity, "QueryRestProxy");
			addMethod(methods, "Get", entity, "findById", "@RequestParam " + idType(component, entity) + " id", proxy);
			for (QueryServiceDefinition query : entity.getQueryServices()) {
				String[] signature = query.getName().split("[()]");
				String params = signature.length < 2 || signature[1].trim().isEmpty() ? "" : ("@RequestParam " + signature[1].trim()).replaceAll(",\\s*", ", @RequestParam ");
				addMethod(methods, "Get", entity, signature[0].trim(), params, proxy);
			}
		}
		ctx.put("aid", artifactId(component.getName()));
		ctx.put("component", component.getSimpleName());
		ctx.put("proxies", proxies);
		ctx.put("methods", methods);
		return VelocityUtil.buildFromVM(webAppDir(webApp) + "controller/" + component.getSimpleName() + "WebController.java", ctx, "vm/webapp/WebController.vm");
	}

	public static MemoryFile createOfferToOrderItemFile(WebAppDefinition webApp, ComponentDefinition customerOrderComponent, ComponentDefinition offerComponent, ComponentDefinition productSpecComponent) throws Exception {
		EntityDefinition order = EntityUtil.getRootEntity(customerOrderComponent);
		Map<EntityAttributeDefinition, EntityDefinition> members = EntityUtil.getMemEntities(customerOrderComponent, order, null);
		VelocityContext ctx = webAppContext(webApp);
		for (CommandServiceDefinition command : null == order.getCommandServices() ? new ArrayList<CommandServiceDefinition>() : order.getCommandServices()) {
			if (command.getAction() == CommandServiceDefinition.Action.CREATE_WITH_MEMBER) {
				ctx.put("command", command.getName());
			}
		}
		if (!ctx.containsKey("command") || members.isEmpty()) {
			return null;
		}
		EntityAttributeDefinition memberAttr = members.keySet().iterator().next();
		List<String> itemAttrs = new ArrayList<>();
		for (EntityAttributeDefinition attr : EntityUtil.getAttributesIncludeParent(customerOrderComponent, members.get(memberAttr))) {
			if (!attr.isIdentifier() && !attr.isList() && !attr.getDataType().contains(".")) {
				itemAttrs.add("\"" + attr.getName() + "\"");
			}
		}
		ctx.put("order", order);
		ctx.put("memberAttr", memberAttr);
		ctx.put("itemAttrs", String.join(", ", itemAttrs));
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
			component.put("groupId", ref.getName().substring(0, ref.getName().lastIndexOf(".")));
			component.put("aid", artifactId(ref.getName()));
			component.put("cp", componentPackage(ref.getName()));
			components.add(component);
		}
		ctx.put("webPkg", webApp.getName().toLowerCase());
		ctx.put("simple", StringUtils.capitalize(webApp.getName().substring(webApp.getName().lastIndexOf(".") + 1)));
		ctx.put("components", components);
		return ctx;
	}

	private static String webAppDir(WebAppDefinition webApp) {
		return "src/main/java/" + webApp.getName().toLowerCase().replace('.', '/') + "/";
	}

	private static String idType(ComponentDefinition component, EntityDefinition entity) {
		return EntityUtil.getIdentifier(component, entity).getDataType();
	}

	private static void putRoot(VelocityContext ctx, String key, ComponentDefinition component, String suffix) {
		EntityDefinition root = EntityUtil.getRootEntity(component);
		ctx.put(key + "Proxy", componentPackage(component.getName()) + ".proxy." + root.getSimpleName() + suffix);
		ctx.put(key + "Id", idType(component, root));
	}

	private static String addProxy(List<Map<String, Object>> proxies, ComponentDefinition component, EntityDefinition entity, String suffix) {
		Map<String, Object> proxy = new HashMap<>();
		proxy.put("type", componentPackage(component.getName()) + ".proxy." + entity.getSimpleName() + suffix);
		proxy.put("name", StringUtils.uncapitalize(entity.getSimpleName()) + suffix);
		proxies.add(proxy);
		return (String) proxy.get("name");
	}

	private static Map<String, Object> addMethod(List<Map<String, Object>> methods, String http, EntityDefinition entity, String name, String params, String proxy) {
		Map<String, Object> method = new HashMap<>();
		method.put("http", http);
		method.put("path", StringUtils.uncapitalize(entity.getSimpleName()) + "/" + name);
		method.put("name", StringUtils.uncapitalize(entity.getSimpleName()) + StringUtils.capitalize(name));
		method.put("params", params);
		method.put("call", proxy + "." + name + "(" + params.replaceAll("@\\w+ [\\w.]+ ", "") + ")");
		method.put("ret", true);
		methods.add(method);
		return method;
	}


	// ---- web app UI (WebAppService.zipUiFiles) ----

	public static MemoryFile createConfigJs(WebAppDefinition webApp) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createEntityDetailPage(WebAppDefinition webApp, ComponentDefinition component, EntityDefinition entity, List<EntityAttributeDefinition> attributes) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createCommandPages(WebAppDefinition webApp, ComponentDefinition component, EntityDefinition entity, List<String> entityNameIncludeParent, CommandServiceDefinition command, List<EntityAttributeDefinition> attributes) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createMemberDetailPage(ComponentDefinition component, List<String> entityNameIncludeParent, ComponentQueryService componentQueryService, EntityDefinition memberEntity) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createInnerQueryModalPage(ComponentDefinition component, EntityDefinition modalEntity) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createQueryPages(WebAppDefinition webApp, ComponentDefinition component, QueryServiceDefinition queryService, EntityDefinition entity, List<EntityAttributeDefinition> attributes) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createQueryModalPage(WebAppDefinition webApp, ComponentDefinition component, QueryServiceDefinition queryService, EntityDefinition entity, List<EntityAttributeDefinition> attributes) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createOfferToOrderItemPage(WebAppDefinition webApp, ComponentDefinition customerOrderComponent, ComponentDefinition offerComponent, ComponentDefinition productSpecComponent) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createNavBar(WebAppDefinition webApp, Map<String, List<ComponnetPage>> componentPageMap) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createIndexJs(WebAppDefinition webApp, Map<String, List<ComponnetPage>> componentPageMap) throws Exception {
		return null; // TODO
	}


}
