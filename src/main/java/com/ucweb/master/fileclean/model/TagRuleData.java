/*
 * Persistent TagConfig in data file "fcrtd" whose name gets a language suffix: "zh-cn" when
 * Language reports Chinese and "en" otherwise. getTagName looks up a tag's name by id.
 */
package com.ucweb.master.fileclean.model;

import com.ucweb.base.instance.InstanceCache;
import com.ucweb.data.PersistentData;
import com.ucweb.master.base.file.Language;
import com.ucweb.master.fileclean.rules.TagConfig;
import com.ucweb.master.fileclean.rules.model.TagInfo;

import java.util.Iterator;

@DataFile(name = "fcrtd")
public class TagRuleData extends PersistentData<TagConfig> {
    protected TagRuleData() {
        super(TagConfig.class);
    }

    @Override
    protected final String[] getNameSuffixes() {
        InstanceCache.getInstance(Language.class);
        return Language.isChinese() ? new String[]{"zh-cn"} : new String[]{"en"};
    }

    /**
     * Linear scan that returns the first tag with a matching id, or null when no tag matches.
     */
    public final String getTagName(long tagId) {
        Iterator iterator = getData().tags().iterator();
        TagInfo tag;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            tag = (TagInfo) iterator.next();
        } while (tag.getTagId().longValue() != tagId);
        return tag.getName();
    }
}
