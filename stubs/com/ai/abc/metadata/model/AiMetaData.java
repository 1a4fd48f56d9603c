/*
 * Stand-in for the metadata store's record class, which belongs to a separate library that can't
 * be had here. It holds only the fields the studio sets and reads.
 */
package com.ai.abc.metadata.model;

public class AiMetaData {
    private String metaDataId;
    private String category;
    private String subject;
    private String classFullName;
    private String description;
    private String metaDataContent;
    private Integer status;

    public String getMetaDataId() {
        return metaDataId;
    }

    public void setMetaDataId(String metaDataId) {
        this.metaDataId = metaDataId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getClassFullName() {
        return classFullName;
    }

    public void setClassFullName(String classFullName) {
        this.classFullName = classFullName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMetaDataContent() {
        return metaDataContent;
    }

    public void setMetaDataContent(String metaDataContent) {
        this.metaDataContent = metaDataContent;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
