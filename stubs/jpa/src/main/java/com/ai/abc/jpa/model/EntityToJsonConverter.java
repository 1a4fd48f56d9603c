/*
 * Stand-in for the maker's JPA library, which can't be had here: stores a value object, or a list
 * of them, in one column as JSON that names the classes, and reads it back as the same types.
 */
package com.ai.abc.jpa.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.impl.LaissezFaireSubTypeValidator;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter
public class EntityToJsonConverter implements AttributeConverter<Object, String> {

    private static final ObjectMapper MAPPER = new ObjectMapper()
        .activateDefaultTyping(LaissezFaireSubTypeValidator.instance, ObjectMapper.DefaultTyping.NON_FINAL);

    @Override
    public String convertToDatabaseColumn(Object value) {
        try {
            return null == value ? null : MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public Object convertToEntityAttribute(String json) {
        try {
            return null == json ? null : MAPPER.readValue(json, Object.class);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
