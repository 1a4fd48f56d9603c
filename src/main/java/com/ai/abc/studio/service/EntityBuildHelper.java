/*
 * Fills in the persistence and JSON details of a component's entity definitions before code is
 * generated from them, storing each annotation as source text on the entity or attribute
 * definitions. addEntityRelations turns the component's associations into parent names and
 * reference attributes. supplementEntityDefinition reads those parent names and relation types, so
 * relations must already be in place for inheritance and relation annotations to appear. It makes
 * one pass per entity for table name, class annotations and field visibility, then a second pass
 * that builds column and relation annotations. hasAnnotationBeginsWith guards most additions, so
 * an annotation already present by prefix is not added again.
 */
package com.ai.abc.studio.service;

import com.ai.abc.studio.model.Association;
import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.model.ComponentDefinition.InheritanceStrategy;
import com.ai.abc.studio.model.EntityAttributeDefinition;
import com.ai.abc.studio.model.EntityDefinition;
import com.ai.abc.studio.util.CamelCaseStringUtil;
import com.ai.abc.studio.util.EntityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public class EntityBuildHelper {
    // this is helper class without state
    private EntityBuildHelper() {

    }

    public static void supplementEntityDefinition(ComponentDefinition component, Map<String, EntityDefinition> entityDefinitionMap) throws Exception {


        for (EntityDefinition entity : entityDefinitionMap.values()) {
            // Matching is by simple name against the component's simple name, so every entity
            // sharing that name is flagged as root.
            if (entity.getSimpleName().equals(component.getSimpleName())) {
                entity.setRoot(true);
            }
            // A prefix such as "CRM" gives "CRM_" followed by the converted simple name; without a
            // prefix the table name is the converted simple name alone.
            String tableName = "";
            if (!StringUtils.isEmpty(component.getTablePrefix())) {
                tableName = component.getTablePrefix() + "_";
            }
            tableName += CamelCaseStringUtil.camelCase2UnderScore(entity.getSimpleName());
            entity.setTableName(tableName);

            // StringUtils.isEmpty(Object) is true for null, and an enum value is never an empty
            // string, so only a missing strategy falls back to SINGLE_TABLE.
            InheritanceStrategy entryInheritanceStrategy = component.getInheritanceStrategy();
            if (StringUtils.isEmpty(entryInheritanceStrategy)) {
                entryInheritanceStrategy = InheritanceStrategy.SINGLE_TABLE;
            }
            // This must follow setTableName, because the @Table and @SecondaryTable annotations
            // built there embed entity.getTableName().
            addEntityAnnotations(entity, component, entryInheritanceStrategy);


            // When the entity carries a discriminator column, a "type" field mapped read-only to
            // TYPE is appended. The column is written by the JPA provider from the discriminator,
            // and insertable/updatable false keeps the entity from writing it too.
            String discriminatorColumnAnnotation = entity.getAnnotationContains("DiscriminatorColumn");
            if (null != discriminatorColumnAnnotation && !discriminatorColumnAnnotation.isEmpty()
            ) {
                EntityAttributeDefinition typeAttr = new EntityAttributeDefinition();
                typeAttr.setName("type");
                typeAttr.setDescription("类型");
                typeAttr.setDataType("String");
                List<String> annotations = new ArrayList<>();
                typeAttr.setAnnotations(annotations);
                annotations.add("@Column(name =\"TYPE\", insertable = false, updatable = false)");
                entity.getAttributes().add(typeAttr);
            }


            // This loop also visits the "type" attribute just added. A dotted data type marks a
            // reference to another class, except "charSpec": createCharValueEntity gives it a
            // dotted type such as "Product.CharSpec" but wants it treated as not user-defined.
            for (EntityAttributeDefinition attrDef : entity.getAttributes()) {
                if (null == attrDef.getName()) {
                    continue;
                }
                if (attrDef.getDataType().contains(".") && !"charSpec".equalsIgnoreCase(attrDef.getName())) {
                    attrDef.setUserDefinedType(true);
                }
                // Overwrites whatever visibility was set before, including the public visibility
                // addEntityRelations gives to parent and children attributes when it ran earlier.
                attrDef.setSetMethodVisibility("private");
                attrDef.setVisibility("private");
            }


            // Only an entity with neither an entity parent nor an external parent gets
            // AbstractEntity as its external parent when the component requests it.
            if((null==entity.getParentEntityName()||entity.getParentEntityName().isEmpty())&&(null==entity.getExtendsFromExternal()||entity.getExtendsFromExternal().isEmpty() ) &&component.isExtendsAbstractEntity()){
                // This is set after addEntityAnnotations has already run for this entity, so it
                // does not affect this pass. addEntityAnnotations also treats a parent ending in
                // AbstractEntity as no parent at all.
                entity.setExtendsFromExternal("com.ai.abc.jpa.model.AbstractEntity");
            }

            // The entity is put back under its own id. When that key already maps to this entity
            // only the value is replaced, which does not change the map's structure while values()
            // is being iterated.
            entityDefinitionMap.put(entity.getId(), entity);
        }

        List<String> entityIds = new ArrayList<>();
        entityIds.addAll(entityDefinitionMap.keySet());

        sortEntity(entityIds, component.getAssociations());

        // Runs only after every entity has its table name, root flag and class annotations. The
        // @Column(table=...) form and the identifier column lookups depend on them.
        for (EntityDefinition entity : entityDefinitionMap.values()) {

            addAttributeAnnotations(component, entity, entityDefinitionMap);
        }
        // Marks the component so callers can tell that its entities have been completed.
        component.setSupplemented(true);
    }

    /**
     * Builds a companion "<SimpleName>CharValue" entity in the main entity's package. For
     * "com.x.Product" the result is "com.x.ProductCharValue". A name without a dot gives
     * lastIndexOf -1, an empty package, and the simple name alone. The main entity is also
     * changed: it receives the one-to-many list that points at the new entity.
     */
    public static EntityDefinition createCharValueEntity(EntityDefinition mainEntity) throws Exception {
        EntityDefinition charValueEntity = new EntityDefinition();
        String mainEntityName = mainEntity.getName();
        int idx = mainEntityName.lastIndexOf(".");
        String packageName = mainEntity.getName().substring(0, idx + 1);
        String simpleName = mainEntity.getSimpleName() + "CharValue";
        charValueEntity.setName(packageName + simpleName);
        charValueEntity.setSimpleName(simpleName);
        List<EntityAttributeDefinition> attrs = new ArrayList<>();
        charValueEntity.setAttributes(attrs);

        EntityAttributeDefinition idAttr = new EntityAttributeDefinition();
        idAttr.setName("Id");
        idAttr.setIdentifier(true);
        idAttr.setDescription("特征值编号");
        idAttr.setDataType("Long");
        attrs.add(idAttr);

        EntityAttributeDefinition charSpec = new EntityAttributeDefinition();
        charSpec.setName("charSpec");
        // The dotted type would normally make this a user-defined reference. The explicit false,
        // together with the "charSpec" exception in supplementEntityDefinition, keeps it a plain
        // nested type.
        charSpec.setDataType(mainEntity.getSimpleName() + "." + "CharSpec");
        charSpec.setUserDefinedType(false);
        charSpec.setDescription("特征");
        attrs.add(charSpec);

        EntityAttributeDefinition charSpecValueCode = new EntityAttributeDefinition();
        charSpecValueCode.setName("code");
        charSpecValueCode.setDataType("String");
        charSpecValueCode.setDescription("特征值编码");
        attrs.add(charSpecValueCode);

        EntityAttributeDefinition charSpecValue = new EntityAttributeDefinition();
        charSpecValue.setName("value");
        charSpecValue.setDataType("String");
        charSpecValue.setDescription("特征值");
        attrs.add(charSpecValue);

        // Back reference to the owner, named after it, for example "product" typed
        // "com.x.Product". Because it is belongs-to, addManyToOneAnnotation later gives it a join
        // column without the REF_ prefix and adds @JsonBackReference.
        EntityAttributeDefinition mainEntityAttr = new EntityAttributeDefinition();
        mainEntityAttr.setName(StringUtils.uncapitalize(mainEntity.getSimpleName()));
        mainEntityAttr.setDataType(mainEntityName);
        mainEntityAttr.setUserDefinedType(true);
        mainEntityAttr.setRelationType("ManyToOne");
        mainEntityAttr.setBelongsToRel(true);
        attrs.add(mainEntityAttr);

        // Added to the main entity, not the new one. Its type is the new entity's full name, so
        // addAttributeAnnotations can find it by name and build the OneToMany mapping.
        EntityAttributeDefinition charValuesAttr = new EntityAttributeDefinition();
        charValuesAttr.setName("charValueList");
        charValuesAttr.setList(true);
        charValuesAttr.setDataType(charValueEntity.getName());
        charValuesAttr.setRelationType("OneToMany");
        charValuesAttr.setUserDefinedType(true);
        charValuesAttr.setDescription("特征值");
        mainEntity.getAttributes().add(charValuesAttr);
        return charValueEntity;
    }

    /**
     * Reorders entityIds in place so that, for each association, the target moves just ahead of
     * the source. Rotating the sublist from source to target right by one brings the target to the
     * front. For example, with [A, B, C] and A→C, the sublist [A, B, C] becomes [C, A, B]. Later
     * associations see the order already changed by earlier ones. Associations without both ids,
     * and self-associations, are ignored.
     */
    private static void sortEntity(List<String> entityIds, List<Association> assocs) {
        int listSize = entityIds.size();
        if (null == assocs || assocs.isEmpty()) {
            return;
        }
        for (Association association : assocs) {
            String sourceId = association.getSourceClassId();

            String targetId = association.getTargetClassId();
            if (null == targetId || null == sourceId) {
                continue;
            }
            if (sourceId.equals(targetId)) {
                continue;
            }


            // Only acts when the target currently sits after the source. A target already ahead
            // needs no move.
            if (!(entityIds.indexOf(targetId) > entityIds.indexOf(sourceId))) {
                continue;
            }
            int subListEndIdx = entityIds.indexOf(targetId) + 1;
            if (subListEndIdx > listSize) {
                subListEndIdx = listSize;
            }
            // subList is a view, so the rotation writes straight through to entityIds.
            List subList = entityIds.subList(entityIds.indexOf(sourceId), subListEndIdx);
            if (!subList.isEmpty()) {
                Collections.rotate(subList, 1);
            }
        }
    }

    /**
     * Walks the associations by their source and target ids. Generalization only records a parent,
     * and only Aggregation, Composition, Association and SelfAssociation create attributes; any
     * other type is skipped. For the whole–part kinds an attribute is first added on the target
     * pointing back at the source. Every non-self association then adds a reference on the source,
     * built by addRelateAttribute.
     */
    public static void addEntityRelations(Map<String, EntityDefinition> entityMap, List<Association> associations, final ComponentDefinition component)
            throws Exception {

        for (Association association : associations) {
            String sourceClassId = association.getSourceClassId();
            String targetClassId = association.getTargetClassId();
            EntityDefinition sourceEntity = entityMap.get(sourceClassId);
            EntityDefinition targetEntity = entityMap.get(targetClassId);

            String type = association.getType();

            // The source is the subclass and the target is the parent. An entity parent becomes
            // parentEntityName and an external class becomes extendsFromExternal; any other UML
            // type records nothing.
            if ("Generalization".equalsIgnoreCase(type)) {//被继承的

                if ("uml.Abstract".equals(targetEntity.getUmlType()) ||"uml.Class".equals(targetEntity.getUmlType()) ) {
                    sourceEntity.setParentEntityName(targetEntity.getName());

                } else if ("uml.ExternalClass".equals(targetEntity.getUmlType())) {
                    sourceEntity.setExtendsFromExternal(targetEntity.getName());

                }
                continue;
            }

            if (!("Aggregation".equalsIgnoreCase(type) || "Composition".equalsIgnoreCase(type)
                    || "Association".equalsIgnoreCase(type) || "SelfAssociation".equalsIgnoreCase(type))) {
                continue;
            }


            String sourceMultiplicity = association.getSourceMultiplicity();
            String targetMultiplicity = association.getTargetMultiplicity();
            // isBelongs stays true for the rest of this iteration. For Aggregation and Composition
            // the source-side reference added further down is therefore belongs-to as well.
            boolean isBelongs = false;
            if ("Aggregation".equalsIgnoreCase(type) || "Composition".equalsIgnoreCase(type)) {
                isBelongs = true;
                String refEntityKeyName = null;
                // A value-object source has no identifier lookup, so the back reference gets a
                // null key name.
                if (!sourceEntity.isValueObject()) {
                    refEntityKeyName = EntityUtil.getIdentifier(component, sourceEntity).getName();
                }
                // Arguments are swapped on purpose. The target is the holder and the source is the
                // referenced type, with the multiplicities exchanged to match, and the target-side
                // relation name is used.
                addRelateAttribute(association.getTargetRelationName(), targetEntity, sourceEntity, targetMultiplicity,
                        sourceMultiplicity, isBelongs, refEntityKeyName);
            }

            // A self-association adds a belongs-to ManyToOne "parent<SimpleName>" to the entity
            // itself and a "children" list instead of a normal reference. The children's mappedBy
            // in addAttributeAnnotations names this parent reference.
            if (sourceClassId.equalsIgnoreCase(targetClassId)) {
                //add parentChildren attribute
                EntityAttributeDefinition parentAttrDef = new EntityAttributeDefinition();

                // Belongs-to ManyToOne back to the same class. addManyToOneAnnotation recognises
                // the "parent" + SimpleName name, adds @NotFound and prefixes the join column with
                // PARENT_.
                parentAttrDef.setUserDefinedType(true);
                parentAttrDef.setList(false);
                parentAttrDef.setBelongsToRel(true);
                parentAttrDef.setDataType(sourceEntity.getName());
                parentAttrDef.setRelationType("ManyToOne");
                parentAttrDef.setName("parent" + sourceEntity.getSimpleName());
                // Without an entity description the attribute name is used as its description.
                parentAttrDef.setDescription(sourceEntity.getDescription() == null ? parentAttrDef.getName() : sourceEntity.getDescription());
                parentAttrDef.setSetMethodVisibility("private");
                parentAttrDef.setVisibility("public");
                parentAttrDef.setParentPkRel(true);
                sourceEntity.getAttributes().add(parentAttrDef);


                EntityAttributeDefinition children = new EntityAttributeDefinition();//children entity
                children.setUserDefinedType(true);
                children.setList(true);
                children.setBelongsToRel(false);
                children.setDataType(sourceEntity.getName());
                // The exact name "children" is what addAttributeAnnotations checks to emit
                // mappedBy="parent<SimpleName>" and to skip the @JoinColumn.
                children.setName("children");
                children.setDescription(sourceEntity.getDescription() == null ? children.getName() : sourceEntity.getDescription());
                children.setSetMethodVisibility("private");
                children.setVisibility("public");
                children.setParentPkRel(false);
                children.setRelationType("OneToMany");

                sourceEntity.getAttributes().add(children);
            } else {
                // The key name recorded here is later replaced by addAttributeAnnotations with the
                // capitalized identifier name whenever the referenced entity is found in the map
                // and is not a value object.
                String refEntityKeyName = EntityUtil.getIdentifier(component, targetEntity).getName();
                addRelateAttribute(association.getSourceRelationName(), sourceEntity, targetEntity, sourceMultiplicity,
                        targetMultiplicity, isBelongs, refEntityKeyName);
            }
        }
    }

    /**
     * Derives the attribute name in this order: the uncapitalized target name by default,
     * "children" for a same-named target, "<name>Id" typed Long for an external class, a "2"
     * suffix on collision, then "List" for a to-many target. A non-empty relationName replaces all
     * of these. For target "OrderItem" with multiplicity "0..*" the name is "orderItemList", or
     * "orderItem2List" if "orderItem" already exists. The relation type comes only from "..1" and
     * "..*" endings; a multiplicity such as "*" matches neither and leaves it unset.
     */
    private static void addRelateAttribute(String relationName, EntityDefinition sourceEntity, EntityDefinition targetEntity,
                                           String sourceMultiplicity, String targetMultiplicity, boolean isBelongs, String refEntityKeyName)
            throws Exception {
        EntityAttributeDefinition sourceAttrDef = new EntityAttributeDefinition();
        // An external target is not user-defined. addAttributeAnnotations then gives it a plain
        // column without the _ID suffix and adds no relation annotation.
        if ("uml.ExternalClass".equalsIgnoreCase(targetEntity.getUmlType())) {
            sourceAttrDef.setUserDefinedType(false);
        } else {
            sourceAttrDef.setUserDefinedType(true);
        }
        sourceAttrDef.setList(false);
        sourceAttrDef.setBelongsToRel(false);
        sourceAttrDef.setRefEntityKeyName(refEntityKeyName);

        if (isBelongs) {
            sourceAttrDef.setBelongsToRel(true);
        }

        String name = StringUtils.uncapitalize(targetEntity.getSimpleName());
        String dataType = targetEntity.getName();
        String comment = targetEntity.getDescription();
        // Compared ignoring case. The data type becomes the simple name rather than the full name.
        if (targetEntity.getSimpleName().equalsIgnoreCase(sourceEntity.getSimpleName())) {
            name = "children";
            dataType = sourceEntity.getSimpleName();
        }
        if ("uml.ExternalClass".equals(targetEntity.getUmlType())) {
            name = StringUtils.uncapitalize(targetEntity.getSimpleName()) + "Id";
            dataType = "Long";
        }
        if (entityHasAttribute(sourceEntity, name)) {
            name = name + "2";
        }
        if (targetMultiplicity.endsWith("..*")) {
            sourceAttrDef.setList(true);
            name += "List";
        }
        if (!StringUtils.isEmpty(relationName)) {
            name = relationName;
        }

        sourceAttrDef.setName(name);
        sourceAttrDef.setDataType(dataType);
        sourceAttrDef.setDescription(comment);

        // The four checks are exclusive by their endings: *,* gives ManyToMany; 1,1 gives
        // OneToOne; 1,* gives OneToMany; *,1 gives ManyToOne.
        if (sourceMultiplicity.endsWith("..*") && targetMultiplicity.endsWith("..*")) {
            sourceAttrDef.setRelationType("ManyToMany");
        }
        if (sourceMultiplicity.endsWith("..1") && targetMultiplicity.endsWith("..1")) {
            sourceAttrDef.setRelationType("OneToOne");
        }

        if (sourceMultiplicity.endsWith("..1") && targetMultiplicity.endsWith("..*")) {
            sourceAttrDef.setRelationType("OneToMany");
        }

        if (sourceMultiplicity.endsWith("..*") && targetMultiplicity.endsWith("..1")) {
            sourceAttrDef.setRelationType("ManyToOne");
        }

        //value object does not support manytoone relation
        if (sourceEntity.isValueObject() && "ManyToOne".equals(sourceAttrDef.getRelationType())) {
            return;
        }
        sourceEntity.getAttributes().add(sourceAttrDef);
    }

    /**
     * Name comparison ignores case, so "OrderItem" collides with "orderItem". A null or empty
     * attribute list counts as no match.
     */
    private static boolean entityHasAttribute(EntityDefinition entity, String attributeName) throws Exception {
        boolean hasAttr = false;
        List<EntityAttributeDefinition> attrs = entity.getAttributes();
        if (null == attrs || attrs.isEmpty()) {
            return hasAttr;
        } else {
            for (EntityAttributeDefinition attr : attrs) {
                if (attr.getName().equalsIgnoreCase(attributeName)) {
                    return true;
                }
            }
        }
        return hasAttr;
    }


    private static void addEntityAnnotations(EntityDefinition entity, ComponentDefinition component
            , InheritanceStrategy entryInheritanceStrategy
    ) throws Exception {

        List<String> annotations = entity.getAnnotations();
        boolean hasExtends = false;

        String extendsExternal = entity.getExtendsFromExternal();
        String extendsEntity = entity.getParentEntityName();
        if (null != extendsExternal && !extendsExternal.endsWith("AbstractEntity") && !extendsExternal.endsWith("RootObject")) {
            hasExtends = true;
        }
        if (!StringUtils.isEmpty(extendsEntity)) {
            hasExtends = true;
        }


        // Under TABLE_PER_CLASS, abstract entities, and root children that have children of their
        // own, become @MappedSuperclass instead of tables. Every other strategy makes each
        // non-value object an @Entity.
        if (entryInheritanceStrategy.equals(InheritanceStrategy.TABLE_PER_CLASS)) {
            boolean isMappedSuperclass = false;
            if (entity.isAbstract()) {
                isMappedSuperclass = true;
            } else {
                // Map a root's child that has children of its own as superclass
                EntityDefinition root = EntityUtil.getRootEntity(component);
                if (EntityUtil.isRootChildren(component, root, entity) && EntityUtil.hasChildren(component, entity)) {
                    isMappedSuperclass = true;
                }
            }

            if (isMappedSuperclass) {
                if (!hasAnnotationBeginsWith(annotations, "@MappedSuperclass") && !entity.isValueObject()) {
                    annotations.add("@MappedSuperclass");
                }

            } else {
                if (!hasAnnotationBeginsWith(annotations, "@Entity") && !entity.isValueObject()) {
                    annotations.add("@Entity");
                }
            }
        } else {
            if (!hasAnnotationBeginsWith(annotations, "@Entity") && !entity.isValueObject()) {
                annotations.add("@Entity");
            }
        }

        if (!hasExtends) {//not hasExtends

            if (entity.isAbstract()) {
                switch (entryInheritanceStrategy) {
                    case TABLE_PER_CLASS:

                        if (!hasAnnotationBeginsWith(annotations, "@Inheritance")) {
                            annotations.add("@Inheritance (strategy = InheritanceType.TABLE_PER_CLASS)");
                        }
                        break;
                    case SINGLE_TABLE:
                    case SECONDARY_TABLE:
                        if (!hasAnnotationBeginsWith(annotations, "@Inheritance")) {
                            // SECONDARY_TABLE declares single-table inheritance on the base. Each
                            // subclass then adds its own secondary table joined on the primary
                            // key.
                            annotations.add("@Inheritance (strategy = InheritanceType.SINGLE_TABLE)");
                        }
                        if (!hasAnnotationBeginsWith(annotations, "@DiscriminatorColumn")) {
                            annotations.add("@DiscriminatorColumn(name=\"TYPE\",discriminatorType=DiscriminatorType.STRING)");
                        }
                        if (!hasAnnotationBeginsWith(annotations, "@Table")
                                && !entity.isValueObject()) {
                            // Uses the table name that supplementEntityDefinition set just before
                            // calling this method.
                            annotations.add("@Table( name=\"" + entity.getTableName() + "\")");
                        }
                        break;
                    default:
                        break;
                }
            } else {//concrete class
                if (!hasAnnotationBeginsWith(annotations, "@Table")
                        && !entity.isValueObject()) {
                    annotations.add("@Table( name=\"" + entity.getTableName() + "\")");
                }
            }
        } else {
            switch (entryInheritanceStrategy) {
                case TABLE_PER_CLASS:
                    if (!hasAnnotationBeginsWith(annotations, "@Table")
                            && !entity.isValueObject()) {
                        annotations.add("@Table( name=\"" + entity.getTableName() + "\")");
                    }

                    break;
                case SINGLE_TABLE:
                    //child...............
                    if (!entity.isAbstract()) {
                        // Only concrete subclasses need a discriminator value. The simple name is
                        // used, which is also the name registered in @JsonSubTypes.
                        if (!hasAnnotationBeginsWith(annotations, "@DiscriminatorValue")) {
                            annotations.add("@DiscriminatorValue(\"" + entity.getSimpleName() + "\")");
                        }
                    }
                    break;
                case SECONDARY_TABLE:
                    // The secondary table is joined through a column named after the entity's
                    // identifier, converted by camelCase2UnderScore.
                    String primaryKey = EntityUtil.getIdentifier(component, entity).getName();
                    String columnName = CamelCaseStringUtil.camelCase2UnderScore(primaryKey);

                    if (!hasAnnotationBeginsWith(annotations, "@SecondaryTable")) {
                        String secondaryTableAnnotation = "@SecondaryTable(name = \"" + entity.getTableName() + "\"" +
                                ",pkJoinColumns = @PrimaryKeyJoinColumn(name = \"" + columnName + "\"))";

                        annotations.add(secondaryTableAnnotation);

                    }
                    // With no break, control falls into default, which only breaks, so nothing
                    // further happens.
                    if (!hasAnnotationBeginsWith(annotations, "@DiscriminatorValue")) {
                        annotations.add("@DiscriminatorValue(\"" + entity.getSimpleName() + "\")");
                    }
                default:
                    break;
            }
        }
        //Find children for json construction
        List<EntityDefinition> children = new ArrayList<>();
        // Each direct or indirect child found is listed by simple name. For children Car and Truck
        // this yields "@JsonSubTypes({ @JsonSubTypes.Type(value = Car.class, name = \"Car\"),
        // @JsonSubTypes.Type(value = Truck.class, name = \"Truck\") })" on separate lines. A comma
        // is written after every entry except the last.
        EntityUtil.findChildren(component, entity, children, false);
        if (null != children && children.size() > 0) {
            annotations.add("@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = \"type\")");
            String subType = "@JsonSubTypes({\n";
            for (int i = 0; i < children.size(); i++) {
                String simpleName = children.get(i).getSimpleName();
                subType += "    @JsonSubTypes.Type(value = " + simpleName + ".class, name = \"" + simpleName + "\")";
                if (i < children.size() - 1) {
                    subType += ",";
                }
                subType += "\n";
            }
            subType += "})";
            annotations.add(subType);
        }

    }

    public static void addAttributeAnnotations(ComponentDefinition component, EntityDefinition entity, Map<String, EntityDefinition> entityDefinitionMap
    ) throws Exception {


        List<EntityAttributeDefinition> attrs = entity.getAttributes();
        if (null == attrs || attrs.isEmpty()) {
            return;
        } else {
            for (EntityAttributeDefinition attrDef : attrs) {
                if (null == attrDef.getName()) {
                    continue;
                }
                if (attrDef.isIdentifier()) {
                    if (!hasAnnotationBeginsWith(attrDef.getAnnotations(), "@Id")
                            && !entity.isValueObject()) {
                        attrDef.getAnnotations().add("@Id");

                        if (!hasAnnotationBeginsWith(attrDef.getAnnotations(), "@GeneratedValue")) {
                            attrDef.getAnnotations().add("@GeneratedValue(strategy = GenerationType.AUTO)");
                        }
                    }
                }
                // Only the part after the last dot of the name is converted, so a dotted name
                // still yields a simple column name.
                if (!attrDef.isList()) {
                    String attrName = attrDef.getName();
                    if (attrName.contains(".")) {
                        int idx = attrName.lastIndexOf(".") + 1;
                        attrName = attrName.substring(idx);
                    }
                    attrDef.setColumnName(CamelCaseStringUtil.camelCase2UnderScore(attrName));

                }
                // Replaces the name set just above for single references: the converted name plus
                // "_ID".
                if (attrDef.isUserDefinedType() && !attrDef.isList()) {
                    String attrName = attrDef.getName();
                    if (attrName.contains(".")) {
                        int idx = attrName.lastIndexOf(".") + 1;
                        attrName = attrName.substring(idx);
                    }
                    attrDef.setColumnName(CamelCaseStringUtil.camelCase2UnderScore(attrName) + "_ID");
                }
                if (null != attrDef.getColumnName() && !hasAnnotationBeginsWith(attrDef.getAnnotations(), "@Column")
                        && !entity.isValueObject()) {

                    InheritanceStrategy entryInheritanceStrategy = component.getInheritanceStrategy();
                    String columnAnnotation = "";
                    // In a secondary-table subclass, that is a non-null parent name, the column is
                    // placed in the entity's own table with table=. Long text strings add a
                    // LONGTEXT column definition.
                    if (null != entryInheritanceStrategy && entryInheritanceStrategy.equals(InheritanceStrategy.SECONDARY_TABLE)
                            && null != entity.getParentEntityName()) {
                        columnAnnotation = "@Column(table=\"" + entity.getTableName() + "\",name=\"" + attrDef.getColumnName() + "\"";
                    } else {
                        columnAnnotation = "@Column(name=\"" + attrDef.getColumnName() + "\"";
                    }
                    if (attrDef.getDataType().equalsIgnoreCase("String") && attrDef.isLongText()) {
                        columnAnnotation = columnAnnotation + ",columnDefinition=\"LONGTEXT\"";
                    }
                    columnAnnotation = columnAnnotation + ")";
                    attrDef.getAnnotations().add(columnAnnotation);
                }
                if (attrDef.isUserDefinedType()) {
                    String dataType = attrDef.getDataType();
                    String relationType = attrDef.getRelationType();
                    // Looks the referenced entity up by full class name; null when no entity of
                    // that name is in the map.
                    EntityDefinition childEntity = findEntityFromMap(entityDefinitionMap, dataType);
                    if (!StringUtils.isEmpty(relationType)) {

                        boolean isValueObject = childEntity.isValueObject();
                        //ValueObject
                        if ("OneToMany".equals(relationType)) {
                            StringBuffer annotation = new StringBuffer();
                            // A list of value objects is stored as JSON in a Lob through the
                            // converter rather than mapped as a relation.
                            if (isValueObject) {
                                annotation.append("@Convert(converter = com.ai.abc.jpa.model.EntityToJsonConverter.class)").append("\n")
                                .append("    @Lob");
                                attrDef.getAnnotations().add(annotation.toString());
                            } else {
                                // The join column carries the owning entity's identifier column
                                // name, so the foreign key in the child table is named after this
                                // entity's key.
                                String columnName = getIdentifierColumnName(component, entity);
                                annotation.append("@OneToMany(cascade=CascadeType.ALL, fetch = FetchType.LAZY, ");

                                if (attrDef.getName().equals("children")) {
                                    String parentEntityName = attrDef.getDataType();
                                    // The part after the last dot of the type gives
                                    // "parent<SimpleName>", the attribute addEntityRelations
                                    // created on the same class.
                                    parentEntityName = parentEntityName.substring(parentEntityName.lastIndexOf(".") + 1);
                                    annotation.append(" mappedBy=\"parent" + parentEntityName + "\") ");

                                } else {
                                    annotation.append("orphanRemoval = true)");
                                }
                                attrDef.getAnnotations().add(annotation.toString());
                                if (!hasAnnotationBeginsWith(attrDef.getAnnotations(), "@JoinColumn")
                                        && !(attrDef.getName().equals("children"))) {
                                    String joinColumnAnno = "@JoinColumn(";
                                    joinColumnAnno += "name=\"" + columnName + "\")";
                                    attrDef.getAnnotations().add(joinColumnAnno);
                                }
                            }
                        } else if ("ManyToOne".equals(relationType) && !entity.isValueObject()) {
                            addManyToOneAnnotation(component, entityDefinitionMap, attrDef);
                        } else if ("OneToOne".equals(relationType)) {
                            // The @Column added earlier is removed. Only value-object targets then
                            // get the JSON converter; a OneToOne to another entity receives no
                            // relation annotation here.
                            removeColumnAnnotation(attrDef);
                            if (isValueObject) {
                                StringBuffer annotation = new StringBuffer();
                                annotation.append("@Convert(converter = com.ai.abc.jpa.model.EntityToJsonConverter.class)");
                                annotation.append("@Lob");
                                attrDef.getAnnotations().add(annotation.toString());
                            }
                        } else {
                            // Reached by ManyToMany, for example, which gets only the bare
                            // annotation.
                            attrDef.getAnnotations().add("@" + relationType);
                        }
                    }


                    // For a referenced entity whose identifier is "id" the stored key name becomes
                    // "Id".
                    if (null != childEntity && !childEntity.isValueObject()) {
                        String keyName = EntityUtil.getIdentifier(component, childEntity).getName();
                        if (!StringUtils.isEmpty(keyName)) {
                            keyName = StringUtils.capitalize(keyName);
                        }
                        attrDef.setRefEntityKeyName(keyName);
                    }

                }
            }
        }
    }

    public static void removeColumnAnnotation(EntityAttributeDefinition attrDef) {
        for (String anno : attrDef.getAnnotations()) {
            if (anno.startsWith("@Column")) {
                attrDef.getAnnotations().remove(anno);
                break;
            }
        }
    }


    public static void addManyToOneAnnotation(ComponentDefinition component, Map<String, EntityDefinition> entityDefinitionMap, EntityAttributeDefinition sourceAttrDef) {
        String joinColumnName = "";
        boolean isParentAttr = false;
        for (EntityDefinition aEntity : entityDefinitionMap.values()) {
            if (aEntity.getName().equals(sourceAttrDef.getDataType())) {
                joinColumnName = getIdentifierColumnName(component, aEntity);

                if (!sourceAttrDef.isBelongsToRel()) {
                    joinColumnName = "REF_" + joinColumnName;
                }
                if (("parent" + aEntity.getSimpleName()).equalsIgnoreCase(sourceAttrDef.getName())) {
                    sourceAttrDef.getAnnotations().add("@NotFound(action = NotFoundAction.IGNORE)");
                    joinColumnName = "PARENT_" + joinColumnName;
                    isParentAttr = true;

                }
                break;
            }
        }
        // The join column replaces the plain @Column mapping. Breaking after the remove keeps the
        // iteration from failing.
        for (String anno : sourceAttrDef.getAnnotations()) {
            if (anno.startsWith("@Column")) {
                sourceAttrDef.getAnnotations().remove(anno);
                break;
            }
        }

        sourceAttrDef.getAnnotations().add("@ManyToOne");
        StringBuffer annotation = new StringBuffer();
        annotation.append("@JoinColumn(name =\"").append(joinColumnName).append("\"");
        if (!isParentAttr) {
            annotation.append(", insertable = false, updatable = false");
        }
        annotation.append(")");
        sourceAttrDef.getAnnotations().add(annotation.toString());
        if (sourceAttrDef.isBelongsToRel()) {
            // Jackson leaves a @JsonBackReference property out of serialization, so the
            // owner-to-part cycle is not written twice.
            sourceAttrDef.getAnnotations().add("@JsonBackReference");
        }
    }

    /**
     * Linear scan by full class name; the first match is returned.
     */
    private static EntityDefinition findEntityFromMap(Map<String, EntityDefinition> entityDefinitionMap, String name) {
        EntityDefinition entity = null;
        for (EntityDefinition aEntity : entityDefinitionMap.values()) {
            if (aEntity.getName().equals(name)) {
                entity = aEntity;
                break;
            }
        }
        return entity;
    }


    private static boolean hasAnnotationBeginsWith(List<String> annotations, String annotation) {
        boolean returnValue = false;
        for (String annotationInList : annotations) {
            if (annotationInList.startsWith(annotation)) {
                returnValue = true;
            } else if (annotation.startsWith(annotationInList)) {
                returnValue = true;
            }
            if (returnValue) {
                break;
            }
        }
        return returnValue;
    }

    public static String getIdentifierColumnName(ComponentDefinition component, EntityDefinition entity) {
        String column = null;
        EntityAttributeDefinition identifier = EntityUtil.getIdentifier(component, entity);
        for (String annotation : identifier.getAnnotations()) {
            if (annotation.startsWith("@Column")) {
                int startIdx = annotation.indexOf("(");
                column = annotation.substring(startIdx + 1);
                int endIdx = column.indexOf(")");
                column = column.substring(0, endIdx);
                String[] properties = column.split(",");
                column = null;
                for (String anno : properties) {

                    String[] columnAry = anno.split("=");

                    // Without a name key the column falls back to the identifier's column name.
                    if (columnAry[0].trim().equals("name")) {
                        column = columnAry[1].trim();
                        break;
                    }
                }
            }
        }
        if (null == column) {
            column = identifier.getColumnName();
            if (null == column) {
                column = CamelCaseStringUtil.camelCase2UnderScore(identifier.getName());
            }
        }
        if (column.contains("\"")) {
            // The anchored pattern removes one quote at the start and one at the end, leaving
            // inner characters untouched.
            column = column.replaceAll("^\"|\"$", "");// strip leading and trailing quotes
        }


        return column;
    }
}
