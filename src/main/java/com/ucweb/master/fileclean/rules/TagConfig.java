/*
 * Serializable holder for the tag list and its revision number, read from the "revision" and
 * "tags" keys; the setters store the given values as they are, and version() reports format 1.
 */
package com.ucweb.master.fileclean.rules;

import com.google.gson.annotations.SerializedName;
import com.ucweb.data.SerializableData;
import com.ucweb.master.fileclean.rules.model.TagInfo;

import java.util.Collection;

public class TagConfig extends SerializableData {

    @SerializedName("revision")
    private Integer revision;

    @SerializedName("tags")
    private Collection<TagInfo> tags;

    public Integer revision() {
        return revision;
    }

    public void revision(Integer revision) {
        this.revision = revision;
    }

    public Collection<TagInfo> tags() {
        return tags;
    }

    public void tags(Collection<TagInfo> tags) {
        this.tags = tags;
    }

    @Override
    protected int version() {
        return 1;
    }
}
