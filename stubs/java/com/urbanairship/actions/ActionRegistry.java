/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.actions;

import java.util.HashMap;
import java.util.Map;

/**
 * Actions by name. The entries "open_mc_action" and "deep_link_action" exist from the start.
 */
public class ActionRegistry {

    public static class Entry {
        private final String name;
        private Action defaultAction;

        Entry(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Action getDefaultAction() {
            return defaultAction;
        }

        public void setDefaultAction(Action action) {
            this.defaultAction = action;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    public ActionRegistry() {
        entries.put("open_mc_action", new Entry("open_mc_action"));
        entries.put("deep_link_action", new Entry("deep_link_action"));
    }

    public synchronized Entry getEntry(String name) {
        return entries.get(name);
    }
}
