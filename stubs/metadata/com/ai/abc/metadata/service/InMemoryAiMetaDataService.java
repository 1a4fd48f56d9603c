/*
 * Stand-in for the metadata store, which belongs to a separate library that can't be had here:
 * it keeps the records in memory for as long as the server runs.
 */
package com.ai.abc.metadata.service;

import com.ai.abc.metadata.model.AiMetaData;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryAiMetaDataService implements IAiMetaDataService {

    private final Map<String, AiMetaData> records = new ConcurrentHashMap<>();

    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public AiMetaData saveMetaData(AiMetaData metaData) {
        records.put(metaData.getMetaDataId(), metaData);
        return metaData;
    }

    @Override
    public AiMetaData findByMetaDataId(String metaDataId) {
        return records.get(metaDataId);
    }

    @Override
    public void deleteMetaData(String metaDataId) {
        records.remove(metaDataId);
    }

    @Override
    public Object getMetaDataObject(String metaDataId) throws Exception {
        AiMetaData metaData = records.get(metaDataId);
        if (null == metaData) {
            return null;
        }
        return objectMapper.readValue(metaData.getMetaDataContent(), Class.forName(metaData.getClassFullName()));
    }
}
