/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), whose library is not in the tree
 * and not served here. Written from the project's callers only: the members they use, kept in memory.
 */
package com.dorralio.livesafesdk.tip;

import java.io.Serializable;

public class TipType implements Serializable {
    private final int id;
    private final String name;
    private final String icon;

    public TipType(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getIcon() { return icon; }
}
