/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), whose library is not in the tree
 * and not served here. Written from the project's callers only: the members they use, kept in memory.
 */
package com.dorralio.livesafesdk.base;

import com.dorralio.livesafesdk.tip.TipType;

import java.util.Collections;
import java.util.List;

public class Organization {

    public static class Cartel {
        private final long id;
        private final String name;

        public Cartel(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getId() { return id; }
        public String getName() { return name; }
    }

    private final long id;
    private final String name;
    private final Cartel cartel;
    private final List<TipType> tipTypes;

    public Organization(long id, String name, Cartel cartel, List<TipType> tipTypes) {
        this.id = id;
        this.name = name;
        this.cartel = cartel;
        this.tipTypes = tipTypes == null ? Collections.<TipType>emptyList() : tipTypes;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public Cartel getCartel() { return cartel; }
    public List<TipType> getTipTypes() { return tipTypes; }
}
