/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), which no registry serves: a plain
 * stand-in with only the members the project calls, written from its callers, so that the
 * project's code runs. It talks to no safety service.
 */
package com.dorralio.livesafesdk.base;

import com.dorralio.livesafesdk.tip.TipType;

import java.util.Collections;
import java.util.List;

/**
 * The organization the app's users report to, with its cartel (group of organizations) and tip
 * types.
 */
public class Organization {

    private final long id;
    private final String name;
    private final Cartel cartel;
    private final List<TipType> tipTypes;

    public Organization(long id, String name, Cartel cartel, List<TipType> tipTypes) {
        this.id = id;
        this.name = name;
        this.cartel = cartel;
        this.tipTypes = tipTypes == null ? Collections.emptyList() : tipTypes;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Cartel getCartel() {
        return cartel;
    }

    public List<TipType> getTipTypes() {
        return tipTypes;
    }

    public static class Cartel {
        private final long id;
        private final String name;

        public Cartel(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
