/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.channel;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects tag changes; apply() writes removals, then additions, to the channel.
 */
public class TagEditor {
    private final AirshipChannel channel;
    private final Set<String> toAdd = new HashSet<>();
    private final Set<String> toRemove = new HashSet<>();

    TagEditor(AirshipChannel channel) {
        this.channel = channel;
    }

    public TagEditor addTag(String tag) {
        toRemove.remove(tag);
        toAdd.add(tag);
        return this;
    }

    public TagEditor addTags(Set<String> tags) {
        toRemove.removeAll(tags);
        toAdd.addAll(tags);
        return this;
    }

    public TagEditor removeTag(String tag) {
        toAdd.remove(tag);
        toRemove.add(tag);
        return this;
    }

    public TagEditor removeTags(Set<String> tags) {
        toAdd.removeAll(tags);
        toRemove.addAll(tags);
        return this;
    }

    public void apply() {
        channel.applyTagChanges(toAdd, toRemove);
    }
}
