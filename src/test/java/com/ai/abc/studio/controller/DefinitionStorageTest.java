/*
 * Covers definition storage through MockMvc, and through ComponentQueryService directly: saving,
 * reading, renaming and deleting components and web apps, plus lookup of a component by an
 * entity's full name. Refusals are expected as status 417 Expectation Failed with a message as the
 * response body, and several tests compare that text exactly. Each test saves names that no other
 * test in this class uses, so these tests do not share saved entries.
 */
package com.ai.abc.studio.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ai.abc.studio.service.ComponentQueryService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class DefinitionStorageTest {

    /**
     * The first placeholder is the simple name and the second is the lower-case package segment;
     * Shop and shop give the entity com.store.shop.model.Item. The component uses SINGLE_TABLE and
     * holds one abstract entity with an identifier and a CREATE command.
     */
    private static final String COMPONENT = "{\"basePackageName\":\"com.store\",\"simpleName\":\"%s\",\"inheritanceStrategy\":\"SINGLE_TABLE\","
        + "\"entities\":[{\"id\":\"e1\",\"name\":\"com.store.%s.model.Item\",\"simpleName\":\"Item\",\"abstract\":true,"
        + "\"attributes\":[{\"name\":\"id\",\"dataType\":\"Long\",\"identifier\":true}],"
        + "\"commandServices\":[{\"name\":\"createItem\",\"action\":\"CREATE\"}]}]}";

    @Autowired
    private MockMvc mvc;

    /**
     * Injected so the entity-name lookup can be tested without going through an endpoint.
     */
    @Autowired
    private ComponentQueryService componentQueryService;

    /**
     * The old name tells the save which stored entry to replace; tests pass null for a new entry.
     */
    private ResultActions save(String path, String json, String oldNameParam, String oldName) throws Exception {
        return mvc.perform(post(path).param(oldNameParam, oldName).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    @Test
    void componentIsSavedReadRenamedAndDeleted() throws Exception {
        // The full name is derived as base package plus simple name, com.store.Shop, as the
        // following read confirms.
        save("/component", String.format(COMPONENT, "Shop", "shop"), "oldComponentName", null).andExpect(status().isOk());
        // Checks that the strategy, the abstract flag, the identifier flag and the command action
        // survive the round trip.
        mvc.perform(get("/component").param("name", "com.store.Shop")).andExpect(status().isOk())
            .andExpect(jsonPath("$.name").value("com.store.Shop"))
            .andExpect(jsonPath("$.inheritanceStrategy").value("SINGLE_TABLE"))
            .andExpect(jsonPath("$.entities[0].abstract").value(true))
            .andExpect(jsonPath("$.entities[0].attributes[0].identifier").value(true))
            .andExpect(jsonPath("$.entities[0].commandServices[0].action").value("CREATE"));

        // Saving Store with Shop as the old name renames the entry: Shop is no longer found and
        // Store is.
        save("/component", String.format(COMPONENT, "Store", "store"), "oldComponentName", "com.store.Shop").andExpect(status().isOk());
        mvc.perform(get("/component").param("name", "com.store.Shop")).andExpect(status().isExpectationFailed())
            .andExpect(content().string("未查询到构件com.store.Shop!"));
        mvc.perform(get("/component").param("name", "com.store.Store")).andExpect(status().isOk());

        mvc.perform(delete("/component").param("name", "com.store.Store")).andExpect(status().isOk());
        // After delete, a read fails with 417 like any unknown name.
        mvc.perform(get("/component").param("name", "com.store.Store")).andExpect(status().isExpectationFailed());
    }

    @Test
    void componentSaveIsRefusedWithoutBasePackageOrUnderATakenName() throws Exception {
        // A component without basePackageName is refused, and the message names its simple name
        // Lost.
        save("/component", "{\"simpleName\":\"Lost\"}", "oldComponentName", null).andExpect(status().isExpectationFailed())
            .andExpect(content().string("构件的基础包未设置：Lost!"));
        save("/component", String.format(COMPONENT, "Twin", "twin"), "oldComponentName", null).andExpect(status().isOk());
        // Saving a taken name without an old name is refused; giving that same name as the old
        // name is accepted as an overwrite.
        save("/component", String.format(COMPONENT, "Twin", "twin"), "oldComponentName", null).andExpect(status().isExpectationFailed())
            .andExpect(content().string("构件com.store.Twin已存在!"));
        save("/component", String.format(COMPONENT, "Twin", "twin"), "oldComponentName", "com.store.Twin").andExpect(status().isOk());
    }

    @Test
    void componentWithoutEntitiesIsNotGenerated() throws Exception {
        // A component with no entities can be saved, but generating its zip is refused with 417.
        save("/component", "{\"basePackageName\":\"com.store\",\"simpleName\":\"Empty\"}", "oldComponentName", null).andExpect(status().isOk());
        mvc.perform(get("/component/zip").param("name", "com.store.Empty")).andExpect(status().isExpectationFailed())
            .andExpect(content().string("未找到对象图：com.store.Empty!"));
    }

    @Test
    void componentIsFoundByEntityFullName() throws Exception {
        // Two components with no entities under package a.b, one for each case below.
        for (String simpleName : new String[] {"OrderItem", "Offer"}) {
            save("/component", "{\"basePackageName\":\"a.b\",\"simpleName\":\"" + simpleName + "\"}", "oldComponentName", null)
                .andExpect(status().isOk());
        }
        // The entity's package segment order_item resolves to OrderItem, Offer resolves from the
        // segment written as Offer, and a segment matching no component gives null.
        assertEquals("a.b.OrderItem", componentQueryService.getComponentByEntityFullName("a.b.order_item.model.X").getName());
        assertEquals("a.b.Offer", componentQueryService.getComponentByEntityFullName("a.b.Offer.model.X").getName());
        assertNull(componentQueryService.getComponentByEntityFullName("a.b.nothing.model.X"));
    }

    @Test
    void webAppIsSavedReadRenamedAndDeleted() throws Exception {
        String webApp = "{\"name\":\"%s\",\"componentRefs\":[{\"name\":\"com.store.Shop\"}]}";
        // The old name here is the text "null", not a null value, and the save still succeeds.
        save("/webapp", String.format(webApp, "com.store.Portal"), "oldWebAppName", "null").andExpect(status().isOk());
        mvc.perform(get("/webapp").param("name", "com.store.Portal")).andExpect(status().isOk())
            .andExpect(jsonPath("$.componentRefs[0].name").value("com.store.Shop"));

        // Renames the web app from Portal to Site; the old name then reads as not found.
        save("/webapp", String.format(webApp, "com.store.Site"), "oldWebAppName", "com.store.Portal").andExpect(status().isOk());
        mvc.perform(get("/webapp").param("name", "com.store.Portal")).andExpect(status().isExpectationFailed())
            .andExpect(content().string("未查询到应用com.store.Portal!"));

        mvc.perform(delete("/webapp").param("name", "com.store.Site")).andExpect(status().isOk());
        mvc.perform(get("/webapp").param("name", "com.store.Site")).andExpect(status().isExpectationFailed());
    }

    @Test
    void webAppWithAMissingComponentIsNotGenerated() throws Exception {
        // A web app may be saved with a reference to a component that was never stored; only
        // generation fails, and the message names the missing component.
        save("/webapp", "{\"name\":\"com.store.Orphan\",\"componentRefs\":[{\"name\":\"com.store.Gone\"}]}", "oldWebAppName", null)
            .andExpect(status().isOk());
        mvc.perform(get("/webapp/zip").param("name", "com.store.Orphan")).andExpect(status().isExpectationFailed())
            .andExpect(content().string("未查询到构件com.store.Gone!"));
    }
}
