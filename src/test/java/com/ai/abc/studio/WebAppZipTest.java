/*
 * End-to-end test of web app generation against the full Spring context through MockMvc. Each test
 * posts component definitions to /component, then the zip helper registers a web app that
 * references those components, downloads GET /webapp/zip and unpacks every entry into a map from
 * path to text. Assertions only look for expected snippets in generated files. JSON is written
 * with single quotes and the save helper turns them into double quotes before posting.
 */
package com.ai.abc.studio;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.util.*;
import java.util.zip.*;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class WebAppZipTest {

    /**
     * Identifier attribute of type Long that every entity defined in this class gets.
     */
    private static final String ID = "{'name':'id','dataType':'Long','identifier':true}";

    @Autowired
    private MockMvc mvc;

    @Test
    void zipsTwoComponents() throws Exception {
        // Customer has a CREATE command and a query whose name carries its parameter list; the
        // expected GET route drops that list, so findByCode(String code) maps to
        // /customer/findByCode.
        save("/component", component("Customer", entity("Customer", ID, "'commandServices':[{'name':'create','action':'CREATE'}],"
                + "'queryServices':[{'name':'findByCode(String code)'}]")));
        // A DELETE command, expected to become a DeleteMapping route.
        save("/component", component("Product", entity("Product", ID, "'commandServices':[{'name':'remove','action':'DELETE'}]")));
        // The app name com.web.Shop is expected to yield paths under com/web/shop and a
        // ShopApplication class.
        Map<String, String> zip = zip("com.web.Shop", "Customer", "Product");
        // The parent pom must depend on one rest-proxy artifact per referenced component, named in
        // lower-case kebab form.
        assertTrue(zip.get("pom.xml").contains("<artifactId>customer-rest-proxy</artifactId>"));
        assertTrue(zip.get("pom.xml").contains("<artifactId>product-rest-proxy</artifactId>"));
        String customer = zip.get("src/main/java/com/web/shop/controller/CustomerWebController.java");
        assertTrue(customer.contains("@PostMapping(\"/customer/create\")"));
        assertTrue(customer.contains("@GetMapping(\"/customer/findByCode\")"));
        assertTrue(zip.get("src/main/java/com/web/shop/controller/ProductWebController.java").contains("@DeleteMapping(\"/product/remove\")"));
        // The application class must list the proxy package of each component, here
        // com.web.product.proxy.
        assertTrue(zip.get("src/main/java/com/web/shop/ShopApplication.java").contains("\"com.web.product.proxy\""));
        // Each component gets a rest URL property pointing at localhost:8080.
        assertTrue(zip.get("src/main/resources/application.properties").contains("customer.rest.url=http://localhost:8080"));
    }

    @Test
    void zipsOfferToOrderItem() throws Exception {
        // Shared by Offer and ProductSpec, so both components expose a query.
        String query = "'queryServices':[{'name':'findByName(String name)'}]";
        // CustomerOrder holds a list of OrderItem and has a CREATE_WITH_MEMBER command; OrderItem
        // is marked non-root and carries an offerId attribute.
        save("/component", component("CustomerOrder", entity("CustomerOrder", ID + ",{'name':'itemList','dataType':'com.web.model.OrderItem','list':true}",
                "'commandServices':[{'name':'addItem','action':'CREATE_WITH_MEMBER'}]") + "," + entity("OrderItem", ID + ",{'name':'offerId','dataType':'Long'}", "'root':false")));
        save("/component", component("Offer", entity("Offer", ID + ",{'name':'productSpecId','dataType':'Long'}", query)));
        save("/component", component("ProductSpec", entity("ProductSpec", ID, query)));
        // The zip must hold a controller named OfferToOrderItemController for these three
        // components.
        String file = zip("com.web.Mall", "CustomerOrder", "Offer", "ProductSpec").get(
                "src/main/java/com/web/mall/controller/OfferToOrderItemController.java");
        // The generated controller calls addItem on the order proxy, passing the customer order id
        // first, and names offerId in a list.
        assertTrue(file.contains("orderProxy.addItem(customerOrderId"));
        assertTrue(file.contains("Arrays.asList(\"offerId\")"));
    }

    /**
     * Builds the componentRefs list with the com.web prefix; for Customer and Product it yields
     * {'name':'com.web.Customer'},{'name':'com.web.Product'}. It saves the app and returns every
     * zip entry's text keyed by entry path.
     */
    private Map<String, String> zip(String webApp, String... components) throws Exception {
        StringBuilder refs = new StringBuilder();
        for (String component : components) {
            // A comma goes only before the second and later refs, so the JSON array stays valid.
            refs.append(refs.length() > 0 ? "," : "").append("{'name':'com.web.").append(component).append("'}");
        }
        save("/webapp", "{'name':'" + webApp + "','componentRefs':[" + refs + "]}");
        // The status check runs before the body is read, so a failed generation stops the test
        // here.
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(mvc.perform(get("/webapp/zip").param("name", webApp))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray()));
        Map<String, String> files = new HashMap<>();
        // Each getNextEntry call positions the stream at the start of that entry's data.
        for (ZipEntry entry = in.getNextEntry(); null != entry; entry = in.getNextEntry()) {
            // With the \A delimiter the Scanner returns everything up to the end of the current
            // entry as one token.
            files.put(entry.getName(), new Scanner(in).useDelimiter("\\A").next());
        }
        return files;
    }

    private void save(String path, String json) throws Exception {
        // Every single quote becomes a double quote, so no value written through these helpers can
        // contain an apostrophe.
        mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(json.replace('\'', '"'))).andExpect(status().isOk());
    }

    /**
     * Every component here uses the base package com.web.
     */
    private static String component(String simpleName, String entities) {
        return "{'basePackageName':'com.web','simpleName':'" + simpleName + "','entities':[" + entities + "]}";
    }

    /**
     * An entity's full name is com.web.model plus its simple name; extra is appended after the
     * attributes, such as service lists or 'root':false.
     */
    private static String entity(String simpleName, String attributes, String extra) {
        return "{'name':'com.web.model." + simpleName + "','simpleName':'" + simpleName
                + "','attributes':[" + attributes + "]," + extra + "}";
    }
}
