/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), which no registry serves: a plain
 * stand-in with only the members the project calls, written from its callers, so that the
 * project's code runs. It talks to no safety service.
 */
package com.dorralio.livesafesdk.base;

import android.content.Context;

import com.dorralio.livesafesdk.tip.TipType;

import java.util.HashMap;
import java.util.Map;

/**
 * The tip types of the organization, by id.
 */
public class TipTypeTable {

    private final Map<Integer, TipType> types = new HashMap<>();

    private TipTypeTable() {
    }

    public static TipTypeTable init(Context context) {
        TipTypeTable table = new TipTypeTable();
        ZensaRixSDK sdk = ZensaRixSDK.getInstance();
        if (sdk != null && sdk.getOrganization() != null) {
            for (TipType type : sdk.getOrganization().getTipTypes()) {
                table.types.put(type.getId(), type);
            }
        }
        return table;
    }

    /**
     * The tip type with the id; an unknown id gives a type with that id and no name or icon.
     */
    public TipType get(int id) {
        TipType type = types.get(id);
        return type != null ? type : new TipType(id, "", "");
    }
}
