/*
 * Posts the customer-order.json fixture as a component, downloads the generated project for
 * com.example.CustomerOrder and unpacks every entry as UTF-8 text. It then checks the multi-module
 * layout, meaning the parent pom plus model, api, service, rest and rest-proxy modules, and looks
 * for exact snippets in the generated model classes, subclass, controller and proxies. Which
 * entities and services exist is known only through these assertions.
 */
package com.ai.abc.studio.controller;

import static org.junit.jupiter.api.Assertions.assertFalse;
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
class ComponentControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void zipsComponentProject() throws Exception {
        // The fixture must be on the test classpath; getResourceAsStream returns null when it is
        // missing.
        byte[] json = StreamUtils.copyToByteArray(getClass().getResourceAsStream("/customer-order.json"));
        mockMvc.perform(post("/component").contentType(MediaType.APPLICATION_JSON).content(json)).andExpect(status().isOk());
        // The component is looked up by its full name, base package plus simple name.
        byte[] zip = mockMvc.perform(get("/component/zip").param("name", "com.example.CustomerOrder"))
            .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        Map<String, String> files = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; null != (entry = in.getNextEntry());) {
                // copyToString reads only up to the end of the current entry, because
                // ZipInputStream reports end of stream at each entry boundary.
                files.put(entry.getName(), StreamUtils.copyToString(in, java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        // Package segments are snake case (customer_order), while module directories are kebab
        // case (customer-order).
        String co = "com/example/customer_order/";
        for (String file : new String[] {"pom.xml", "customer-order-rest-proxy/pom.xml",
            "customer-order-model/src/main/java/" + co + "model/OrderItem.java",
            "customer-order-api/src/main/java/" + co + "api/CustomerOrderQueryService.java",
            "customer-order-service/src/main/java/" + co + "repository/CustomerOrderRepository.java",
            "customer-order-service/src/test/java/" + co + "service/CustomerOrderServiceApplicationTests.java",
            "customer-order-rest/src/main/java/" + co + "rest/CustomerOrderController.java",
            "customer-order-rest-proxy/src/main/java/" + co + "proxy/CustomerOrderQueryRestProxy.java"}) {
            // The path is passed as the failure message, so a failed check names the missing file.
            assertTrue(files.containsKey(file), file);
        }
        String root = files.get("customer-order-model/src/main/java/" + co + "model/CustomerOrder.java");
        // Snippets include exact newlines and four-space indents, so any template formatting
        // change breaks them. They cover the upper snake-case table name, the JsonSubTypes list
        // naming VipOrder, the generated Long id, the cascading one-to-many list and a private
        // setCode.
        for (String part : new String[] {"@Entity\n@Table( name=\"CUSTOMER_ORDER\")",
            "@JsonSubTypes.Type(value = VipOrder.class, name = \"VipOrder\")\n})\npublic class CustomerOrder {",
            "@Id\n    @GeneratedValue(strategy = GenerationType.AUTO)\n    @Column(name=\"ID\")\n    private Long id;",
            "@OneToMany(cascade=CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)",
            "private List<com.example.customer_order.model.OrderItem> itemList", "private void setCode(String code)"}) {
            assertTrue(root.contains(part), part);
        }
        assertTrue(files.get("customer-order-model/pom.xml").contains("<artifactId>abc-jpa</artifactId>"));
        // CharSpec must be generated inside OrderItem and not in the root class.
        assertFalse(root.contains("enum CharSpec"));
        assertTrue(files.get("customer-order-model/src/main/java/" + co + "model/OrderItem.java").contains("public enum CharSpec {"));
        String sub = files.get("customer-order-model/src/main/java/" + co + "model/VipOrder.java");
        // The subclass extends CustomerOrder by full name, and its discriminator value is its
        // simple name.
        assertTrue(sub.contains("@DiscriminatorValue(\"VipOrder\")\npublic class VipOrder extends com.example.customer_order.model.CustomerOrder {"));
        String controller = files.get("customer-order-rest/src/main/java/" + co + "rest/CustomerOrderController.java");
        assertTrue(controller.contains("@GetMapping(\"/customerOrder/findByCode\")"));
        assertTrue(controller.contains("@DeleteMapping(\"/customerOrder/removeItem\")"));
        // No query proxy may be generated for the subclass VipOrder.
        assertFalse(files.containsKey("customer-order-rest-proxy/src/main/java/" + co + "proxy/VipOrderQueryRestProxy.java"));
    }
}
