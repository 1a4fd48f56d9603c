/*
 * Unit tests that build small entity graphs by hand and check how associations from a diagram
 * become attributes, parent links, base classes and annotations. Each entity made by the entity
 * helper starts with one identifier attribute, so attributes added by the code under test are read
 * from index 1 on. addEntityRelations takes a map from diagram id to entity, plus the association
 * list. supplementEntityDefinition then runs over the same component and map, after the relations
 * are in place, to fill in annotations and external base classes.
 */
package com.ai.abc.studio.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.abc.studio.model.Association;
import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.model.EntityAttributeDefinition;
import com.ai.abc.studio.model.EntityDefinition;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EntityBuildHelperTest {

    /**
     * Builds an entity named 'a.b.' plus the simple name, with a single Long identifier named
     * after the id plus 'Id'. For example, id 'o' gives attribute 'oId'.
     */
    private static EntityDefinition entity(String id, String simpleName, String umlType) {
        EntityDefinition entity = new EntityDefinition();
        entity.setId(id);
        entity.setName("a.b." + simpleName);
        entity.setSimpleName(simpleName);
        entity.setUmlType(umlType);
        EntityAttributeDefinition key = new EntityAttributeDefinition();
        key.setName(id + "Id");
        key.setDataType("Long");
        key.setIdentifier(true);
        entity.getAttributes().add(key);
        return entity;
    }

    /**
     * Builds an association from source id to target id with multiplicity 1..1 to 0..*. This is
     * the one-to-many shape the first test expects to become a list.
     */
    private static Association association(String type, String source, String target) {
        Association association = new Association();
        association.setType(type);
        association.setSourceClassId(source);
        association.setTargetClassId(target);
        association.setSourceMultiplicity("1..1");
        association.setTargetMultiplicity("0..*");
        return association;
    }

    @Test
    void addEntityRelations() throws Exception {
        ComponentDefinition component = new ComponentDefinition();
        Map<String, EntityDefinition> map = new HashMap<>();
        for (EntityDefinition entity : Arrays.asList(entity("o", "Order", "uml.Class"), entity("i", "Item", "uml.Class"),
            entity("v", "Vip", "uml.Class"), entity("x", "Ext", "uml.ExternalClass"))) {
            map.put(entity.getId(), entity);
            component.getEntities().add(entity);
        }
        // An Association from Order to Item adds an 'itemList' OneToMany list to Order. A
        // Generalization between two classes sets the source's parent entity name. When the target
        // is a uml.ExternalClass, it sets extendsFromExternal on the source instead.
        EntityBuildHelper.addEntityRelations(map, Arrays.asList(association("Association", "o", "i"),
            association("Generalization", "v", "o"), association("Generalization", "i", "x")), component);
        EntityAttributeDefinition items = map.get("o").getAttributes().get(1);
        assertEquals("itemList", items.getName());
        assertEquals("a.b.Item", items.getDataType());
        assertEquals("OneToMany", items.getRelationType());
        assertTrue(items.isList() && items.isUserDefinedType());
        assertEquals("a.b.Order", map.get("v").getParentEntityName());
        assertEquals("a.b.Ext", map.get("i").getExtendsFromExternal());
    }

    @Test
    void valueObjectWithPlainMultiplicitiesKeepsTheReference() throws Exception {
        ComponentDefinition component = new ComponentDefinition();
        EntityDefinition address = entity("a", "Address", "uml.Class");
        address.setValueObject(true);
        EntityDefinition country = entity("c", "Country", "uml.Class");
        component.getEntities().addAll(Arrays.asList(address, country));
        Map<String, EntityDefinition> map = new HashMap<>();
        map.put("a", address);
        map.put("c", country);
        // With '*' to '1' on a value object, the target becomes a plain reference attribute,
        // 'country', with no relation type.
        Association association = association("Association", "a", "c");
        association.setSourceMultiplicity("*");
        association.setTargetMultiplicity("1");
        EntityBuildHelper.addEntityRelations(map, Arrays.asList(association), component);
        assertEquals("country", address.getAttributes().get(1).getName());
        assertNull(address.getAttributes().get(1).getRelationType());
    }

    @Test
    void selfAssociationChildrenAreMappedByTheParentReference() throws Exception {
        ComponentDefinition component = new ComponentDefinition();
        EntityDefinition category = entity("c", "Category", "uml.Class");
        component.getEntities().add(category);
        Map<String, EntityDefinition> map = new HashMap<>();
        map.put("c", category);
        // A SelfAssociation adds both a parent reference and a children list to the same entity.
        // supplementEntityDefinition runs afterwards, and the children's annotation names
        // 'parentCategory' in mappedBy.
        EntityBuildHelper.addEntityRelations(map, Arrays.asList(association("SelfAssociation", "c", "c")), component);
        EntityBuildHelper.supplementEntityDefinition(component, map);
        EntityAttributeDefinition parent = category.getAttributes().get(1);
        EntityAttributeDefinition children = category.getAttributes().get(2);
        assertEquals("parentCategory", parent.getName());
        assertEquals("a.b.Category", parent.getDataType());
        assertTrue(parent.isBelongsToRel() && parent.getAnnotations().contains("@ManyToOne"));
        assertEquals("children", children.getName());
        assertTrue(children.getAnnotations().get(0).contains("mappedBy=\"parentCategory\""));
    }

    @Test
    void abstractEntityOnlyWithoutParent() throws Exception {
        ComponentDefinition component = new ComponentDefinition();
        component.setSimpleName("Order");
        // With extendsAbstractEntity set, Order, which has no parent, gets AbstractEntity as its
        // external base. Vip names Order as its parent and gets none.
        component.setExtendsAbstractEntity(true);
        EntityDefinition order = entity("o", "Order", "uml.Class");
        EntityDefinition vip = entity("v", "Vip", "uml.Class");
        vip.setParentEntityName(order.getName());
        component.getEntities().addAll(Arrays.asList(order, vip));
        Map<String, EntityDefinition> map = new HashMap<>();
        map.put("o", order);
        map.put("v", vip);
        EntityBuildHelper.supplementEntityDefinition(component, map);
        assertEquals("com.ai.abc.jpa.model.AbstractEntity", order.getExtendsFromExternal());
        assertNull(vip.getExtendsFromExternal());
    }

    @Test
    void createCharValueEntity() throws Exception {
        EntityDefinition order = entity("o", "Order", "uml.Class");
        // Besides returning the new 'OrderCharValue' entity, the call appends a charValueList
        // OneToMany attribute to the owner at index 1.
        EntityDefinition charValue = EntityBuildHelper.createCharValueEntity(order);
        assertEquals("a.b.OrderCharValue", charValue.getName());
        List<EntityAttributeDefinition> attrs = charValue.getAttributes();
        // Expected order: the identifier, charSpec typed by the owner's CharSpec, code, value, and
        // then the ManyToOne back reference named 'order'.
        assertEquals(Arrays.asList("Id", "charSpec", "code", "value", "order"), Arrays.asList(attrs.get(0).getName(),
            attrs.get(1).getName(), attrs.get(2).getName(), attrs.get(3).getName(), attrs.get(4).getName()));
        assertTrue(attrs.get(0).isIdentifier());
        assertEquals("Order.CharSpec", attrs.get(1).getDataType());
        assertEquals("a.b.Order", attrs.get(4).getDataType());
        assertEquals("ManyToOne", attrs.get(4).getRelationType());
        assertTrue(attrs.get(4).isBelongsToRel());
        EntityAttributeDefinition list = order.getAttributes().get(1);
        assertEquals("charValueList", list.getName());
        assertEquals("a.b.OrderCharValue", list.getDataType());
        assertTrue(list.isList() && "OneToMany".equals(list.getRelationType()));
    }
}
