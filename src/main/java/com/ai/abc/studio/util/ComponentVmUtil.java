package com.ai.abc.studio.util;

import com.ai.abc.studio.model.CommandServiceDefinition;
import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.model.ComponnetPage;
import com.ai.abc.studio.model.EntityAttributeDefinition;
import com.ai.abc.studio.model.EntityDefinition;
import com.ai.abc.studio.model.QueryServiceDefinition;
import com.ai.abc.studio.model.WebAppDefinition;
import com.ai.abc.studio.service.ComponentQueryService;

import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;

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
		return null; // TODO
	}

	public static MemoryFile createModelPom(ComponentDefinition component) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createApiPom(ComponentDefinition component) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createServicePom(ComponentDefinition component) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createRestPom(ComponentDefinition component) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createRestProxyPom(ComponentDefinition component) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createModelCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createRepositoryCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createApiCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createQueryApiCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createServiceCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createQueryServiceCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createRestProxyCode(ComponentDefinition component, EntityDefinition entity, List<EntityDefinition> commandServiceList) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createQueryRestProxyCode(ComponentDefinition component, EntityDefinition entity) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createRestCode(ComponentDefinition component, List<EntityDefinition> queryServiceList, List<EntityDefinition> commandServiceList) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createRestConfigrationCode(ComponentDefinition component, List<EntityDefinition> queryServiceList, List<EntityDefinition> commandServiceList) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createTestCode(ComponentDefinition component, EntityDefinition rootEntity, List<EntityDefinition> entities) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createRestTestCode(ComponentDefinition component, List<EntityDefinition> entities) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createAppCode(ComponentDefinition component, EntityDefinition rootEntity) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createApplicationFile(ComponentDefinition component, EntityDefinition rootEntity) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createRestAppCode(ComponentDefinition component, EntityDefinition rootEntity) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createRestApplicationFile(ComponentDefinition component, EntityDefinition rootEntity) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createEhcacheFile(ComponentDefinition component) throws Exception {
		return null; // TODO
	}


	// ---- web app back end (WebAppService.zipWebApp) ----

	public static MemoryFile createWebAppPom(WebAppDefinition webApp) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createWebAppApplicationFile(WebAppDefinition webApp) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createWebAppMainCode(WebAppDefinition webApp) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createWebAppController(WebAppDefinition webApp, ComponentDefinition component, List<EntityDefinition> queryServiceList, List<EntityDefinition> commandServiceList) throws Exception {
		return null; // TODO
	}

	public static MemoryFile createOfferToOrderItemFile(WebAppDefinition webApp, ComponentDefinition customerOrderComponent, ComponentDefinition offerComponent, ComponentDefinition productSpecComponent) throws Exception {
		return null; // TODO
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
