package com.ai.abc.studio.util;

import com.ai.abc.studio.exception.NoneObjectExistInOomException;
import com.ai.abc.studio.model.CommandServiceDefinition;
import com.ai.abc.studio.model.CommandServiceParameter;
import com.ai.abc.studio.model.ComponentDefinition;
import com.ai.abc.studio.model.EntityAttributeDefinition;
import com.ai.abc.studio.model.EntityDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Navigates a component's object model; entities refer to their parents by full name.
 */
public class EntityUtil {

	/**
	 * Holds static helpers only, so it is never instantiated.
	 */
	private EntityUtil() {
	}

	/**
	 * The entity marked root, else the one whose simple name is the component's; null if none.
	 */
	public static EntityDefinition getRootEntity(ComponentDefinition component) {
		// A root flag wins over the name match, and the first flagged entity in list order is
		// returned.
		for (EntityDefinition entity : component.getEntities()) {
			if (entity.isRoot()) {
				return entity;
			}
		}
		// This fallback matches by simple name, so it gives null when no entity shares the
		// component's simple name.
		return component.getEntityBySimpleName(component.getSimpleName());
	}

	public static boolean isRootChildren(ComponentDefinition component, EntityDefinition rootEntity, EntityDefinition entity) {
		// This counts direct children only, and it is false when there is no root entity.
		return null != rootEntity && rootEntity.getName().equals(entity.getParentEntityName());
	}

	/**
	 * Adds the entities whose parent is the given one to children, and their descendants too when
	 * includeDescendants is set.
	 */
	public static void findChildren(ComponentDefinition component, EntityDefinition entity, List<EntityDefinition> children, boolean includeDescendants) {
		// The walk is depth-first: each child is followed by its descendants before the next
		// sibling. Parent names must form no cycle, or the recursion never ends.
		for (EntityDefinition child : component.getEntities()) {
			if (entity.getName().equals(child.getParentEntityName())) {
				children.add(child);
				if (includeDescendants) {
					findChildren(component, child, children, true);
				}
			}
		}
	}

	public static boolean hasChildren(ComponentDefinition component, EntityDefinition entity) {
		List<EntityDefinition> children = new ArrayList<>();
		findChildren(component, entity, children, false);
		return !children.isEmpty();
	}

	/**
	 * The identifier attribute of the entity or of its nearest parent that has one; null if none.
	 */
	public static EntityAttributeDefinition getIdentifier(ComponentDefinition component, EntityDefinition entity) {
		// Own attributes come first, so an entity's own identifier shadows any parent's.
		for (EntityAttributeDefinition attribute : getAttributesIncludeParent(component, entity)) {
			if (attribute.isIdentifier()) {
				return attribute;
			}
		}
		return null;
	}

	/**
	 * The entity's own attributes followed by those of its parents, nearest parent first.
	 */
	public static List<EntityAttributeDefinition> getAttributesIncludeParent(ComponentDefinition component, EntityDefinition entity) {
		List<EntityAttributeDefinition> attributes = new ArrayList<>();
		// The walk stops at a null or empty parent name, or at a parent name with no entity in
		// this component.
		for (EntityDefinition aEntity = entity; null != aEntity; aEntity = findParent(component, aEntity)) {
			attributes.addAll(aEntity.getAttributes());
		}
		return attributes;
	}

	/**
	 * The full names of the entity and of its parents, nearest first, added to names.
	 */
	public static List<String> getEntityNameListIncludeParent(ComponentDefinition component, EntityDefinition entity, List<String> names) {
		// A null list gets a fresh one; otherwise the caller's list is appended to and returned.
		if (null == names) {
			names = new ArrayList<>();
		}
		for (EntityDefinition aEntity = entity; null != aEntity; aEntity = findParent(component, aEntity)) {
			names.add(aEntity.getName());
		}
		return names;
	}

	/**
	 * The entity of the component with that full name; null if none.
	 */
	public static EntityDefinition findEntityInComponent(ComponentDefinition component, String entityFullName) {
		for (EntityDefinition entity : component.getEntities()) {
			if (entity.getName().equals(entityFullName)) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * The other entities of the component that the entity holds through attributes that are not
	 * belongs-to relations, keyed by those attributes, added to members.
	 */
	public static Map<EntityAttributeDefinition, EntityDefinition> getMemEntities(ComponentDefinition component, EntityDefinition entity,
			Map<EntityAttributeDefinition, EntityDefinition> members) {
		if (null == members) {
			members = new LinkedHashMap<>();
		}
		for (EntityAttributeDefinition attribute : getAttributesIncludeParent(component, entity)) {
			// The data type is looked up as an entity full name, so only attributes typed by an
			// entity of this component match; a type such as Long gives null.
			EntityDefinition member = findEntityInComponent(component, attribute.getDataType());
			// Self-references are skipped by identity. Keys are attributes, so two attributes of
			// the same entity type both appear, in attribute order.
			if (!attribute.isBelongsToRel() && null != member && member != entity) {
				members.put(attribute, member);
			}
		}
		return members;
	}

	/**
	 * The member entity a DELETE_MEMBER command removes from the entity that holds the command:
	 * the member a parameter relates to, else its first member.
	 */
	public static EntityDefinition getMemberEntity(ComponentDefinition component, CommandServiceDefinition command) throws NoneObjectExistInOomException {
		for (EntityDefinition entity : component.getEntities()) {
			// The holder is found by list membership of the command, not by name.
			if (null == entity.getCommandServices() || !entity.getCommandServices().contains(command)) {
				continue;
			}
			List<EntityDefinition> members = new ArrayList<>(getMemEntities(component, entity, null).values());
			for (EntityDefinition member : members) {
				for (CommandServiceParameter parameter : null == command.getParameters() ? new ArrayList<CommandServiceParameter>() : command.getParameters()) {
					// The relate name must start with the member's full name and a dot. For
					// example, "com.web.model.OrderItem.offerId" picks member
					// com.web.model.OrderItem.
					if (null != parameter.getRelateName() && parameter.getRelateName().startsWith(member.getName() + ".")) {
						return member;
					}
				}
			}
			// The fallback is the first member in attribute order. A holder with no members lets
			// the search go on to later entities.
			if (!members.isEmpty()) {
				return members.get(0);
			}
		}
		// Reached when no entity holds the command, or none of the holders has a member.
		throw new NoneObjectExistInOomException();
	}

	private static EntityDefinition findParent(ComponentDefinition component, EntityDefinition entity) {
		String parentName = entity.getParentEntityName();
		// A null or empty parent name means the entity has no parent.
		return null == parentName || parentName.isEmpty() ? null : findEntityInComponent(component, parentName);
	}
}
