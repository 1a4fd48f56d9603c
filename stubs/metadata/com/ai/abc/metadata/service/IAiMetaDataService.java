/*
 * Stand-in for the metadata store's service interface, which belongs to a separate library that
 * can't be had here. It declares only the calls the studio makes.
 */
package com.ai.abc.metadata.service;

import com.ai.abc.metadata.model.AiMetaData;

public interface IAiMetaDataService {

    AiMetaData saveMetaData(AiMetaData metaData);

    AiMetaData findByMetaDataId(String metaDataId);

    void deleteMetaData(String metaDataId);

    /**
     * Turns the stored JSON content back into an object of the stored class, or null when no
     * record has that id.
     */
    Object getMetaDataObject(String metaDataId) throws Exception;
}
