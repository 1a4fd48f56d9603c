/*
 * Drives the web-app UI zip endpoint end to end through MockMvc against a full Spring Boot
 * context. Each test first posts component definitions to /component and a web app that references
 * them to /webapp. It then downloads /webapp/ui-zip for that app and unpacks it into a map from
 * entry path to text. The assertions check which generated files exist and what the router, the
 * nav bar and the pages contain. The saves must come first, because the download names a web app
 * that has to be stored already.
 */
package com.ai.abc.studio.controller;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.StreamUtils;

@SpringBootTest
@AutoConfigureMockMvc
class WebAppUiZipTest {

	/**
	 * Package prefix of the model classes in the first test. It is joined to simple names to form
	 * the full entity names and the data types of the reference attributes.
	 */
	private static final String P = "com.uitest.customer_order.model.";

	@Autowired
	private MockMvc mvc;

	@Test
	void uiZipHoldsSkeletonPagesNavBarAndRouter() throws Exception {
		// Shared attribute list in which 'id' is the identifier and 'code' is a plain string. Both
		// entities get it, which is why OrderItemDetail is expected to list ['id', 'code'].
		String attrs = "{'name':'id','dataType':'Long','identifier':true},{'name':'code','dataType':'String'}";
		// CustomerOrder is the root, with a list of OrderItem, five command services and two query
		// services. OrderItem points back through a belongsToRel attribute. Only findByCode sets
		// createQueryModel, and only it is checked for a modal page.
		save("/component", "{'basePackageName':'com.uitest','simpleName':'CustomerOrder','entities':[{'id':'1','name':'" + P
				+ "CustomerOrder','simpleName':'CustomerOrder','root':true,'attributes':[" + attrs + ",{'name':'items','dataType':'" + P
				+ "OrderItem','list':true}],'commandServices':[{'name':'create','action':'CREATE'},{'name':'addItem','action':'CREATE_WITH_MEMBER'},{'name':'addItems','action':'CREATE_WITH_MEMBER'},"
				+ "{'name':'remove','action':'DELETE'},{'name':'removeItem','action':'DELETE_MEMBER'}],'queryServices':["
				+ "{'name':'findByCode(String code)','createQueryModel':true},{'name':'findByStatus(String status)'}]},{'id':'2','name':'" + P
				+ "OrderItem','simpleName':'OrderItem','attributes':[" + attrs + ",{'name':'order','dataType':'" + P
				+ "CustomerOrder','belongsToRel':true}]}]}");
		save("/webapp", "{'name':'com.uitest.Shop','componentRefs':[{'name':'com.uitest.CustomerOrder'}]}");

		Map<String, String> entries = uiZip("com.uitest.Shop");

		for (String file : new String[] {"package.json", "src/main.js", "index.html", "src/App.vue", ".eslintignore", "src/assets/asiainfo.png",
				"static/style.css", "build/webpack.config.js", "src/components/FieldForm.vue", "config/index.js", "src/config.js",
				"src/pages/customer-order/modal/findByCodeModal.vue"}) {
			assertTrue(entries.containsKey(file), file);
		}
		// Each command service, each query service and the detail page must yield a page under the
		// kebab-case component folder, a router import and a nav link. For example, 'addItem'
		// gives src/pages/customer-order/addItem.vue and to="/customer-order/addItem".
		for (String page : new String[] {"CustomerOrderDetail", "create", "addItem", "addItems", "remove", "removeItem", "findByCode", "findByStatus"}) {
			String file = "customer-order/" + page;
			assertTrue(entries.containsKey("src/pages/" + file + ".vue"), page);
			assertTrue(entries.get("src/router/index.js").contains("'../pages/" + file + ".vue'"), page);
			assertTrue(entries.get("src/components/NavBar.vue").contains("to=\"/" + file + "\""), page);
		}
		// addItem has action CREATE_WITH_MEMBER, so its page embeds the member's detail form and
		// posts the member with the root's id as a query parameter.
		String addItem = entries.get("src/pages/customer-order/addItem.vue");
		assertTrue(addItem.contains("import OrderItemDetail from './customerOrder/OrderItemDetail.vue'"));
		assertTrue(addItem.contains("api.post('/customer-order/customerOrder/addItem', o, { params: { id: this.id } })"));
		assertTrue(entries.get("src/pages/customer-order/customerOrder/OrderItemDetail.vue").contains("['id', 'code']"));
		// The member-deletion route takes both the root id and the member id as optional path
		// parameters, while the detail-page route takes the entity object.
		assertTrue(entries.get("src/router/index.js").contains("'/customer-order/removeItem/:id?/:memberId?'"));
		assertTrue(entries.get("src/router/index.js").contains("'/customer-order/CustomerOrderDetail/:entityObject?'"));
	}

	@Test
	void offerToOrderItemPageJoinsACustomerOrderWithoutPages() throws Exception {
		// Three components with one identifier-only root entity each and no services. The test
		// still expects a createOrderItemDetail page and route under customer-order.
		for (String name : new String[] {"CustomerOrder", "Offer", "ProductSpec"}) {
			save("/component", "{'basePackageName':'com.uithree','simpleName':'" + name + "','entities':[{'id':'1','name':'com.uithree.model." + name
					+ "','simpleName':'" + name + "','root':true,'attributes':[{'name':'id','dataType':'Long','identifier':true}]}]}");
		}
		save("/webapp", "{'name':'com.uithree.Shop','componentRefs':[{'name':'com.uithree.CustomerOrder'},{'name':'com.uithree.Offer'},{'name':'com.uithree.ProductSpec'}]}");
		Map<String, String> entries = uiZip("com.uithree.Shop");
		assertTrue(entries.containsKey("src/pages/customer-order/createOrderItemDetail.vue"));
		assertTrue(entries.get("src/router/index.js").contains("'../pages/customer-order/createOrderItemDetail.vue'"));
	}

	/**
	 * Downloads the zip for the named web app and reads each entry as UTF-8 text keyed by its
	 * path. copyToString stops at the end of the current entry because ZipInputStream reports end
	 * of stream there. Binary entries such as the png are decoded too, so for them only their
	 * presence is checked.
	 */
	private Map<String, String> uiZip(String webApp) throws Exception {
		byte[] zip = mvc.perform(get("/webapp/ui-zip").param("name", webApp))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry = in.getNextEntry(); null != entry; entry = in.getNextEntry()) {
				entries.put(entry.getName(), StreamUtils.copyToString(in, UTF_8));
			}
		}
		return entries;
	}

	/**
	 * Swaps single quotes for double quotes so the JSON bodies can be written inline without
	 * escaping. As a result, no value may contain an apostrophe. Any status other than 200 fails
	 * the test.
	 */
	private void save(String url, String json) throws Exception {
		mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json.replace('\'', '"'))).andExpect(status().isOk());
	}
}
