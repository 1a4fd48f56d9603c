/*
 * Stand-in for the metadata store's record class, which belongs to a separate library that can't
 * be had here. It holds only the fields the studio sets and reads.
 */
package com.ai.abc.metadata.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AiMetaData {
    private String metaDataId;
    private String category;
    private String subject;
    private String classFullName;
    private String description;
    private String metaDataContent;
    private Integer status;
}
