package com.selbero.azimov.pojo;

import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.model.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bus event posted when one or more data objects were favorited or unfavorited (locally or by a
 * favorite sync).
 */
public class FavoriteChange {

    /**
     * One changed favorite
     */
    public static class FavoriteInfo {
        private final DataObject dataObject;

        public FavoriteInfo(DataObject dataObject) {
            this.dataObject = dataObject;
        }

        public DataObject getDataObject() {
            return dataObject;
        }
    }

    private final List<FavoriteInfo> favoriteInfos;
    private final FavoriteStatus status;
    private final Object source;

    /**
     * A single object changed to the given status
     */
    public FavoriteChange(FavoriteStatus status, DataObject dataObject) {
        this.status = status;
        this.source = null;
        List<FavoriteInfo> infos = new ArrayList<>();
        infos.add(new FavoriteInfo(dataObject));
        this.favoriteInfos = Collections.unmodifiableList(infos);
    }

    /**
     * Several objects changed, reported by the given source (a sync)
     */
    public FavoriteChange(List<FavoriteInfo> favoriteInfos, Object source) {
        this.status = null;
        this.source = source;
        List<FavoriteInfo> infos = new ArrayList<>();
        if (favoriteInfos != null) {
            for (FavoriteInfo info : favoriteInfos) {
                if (info != null && info.getDataObject() != null) {
                    infos.add(info);
                }
            }
        }
        this.favoriteInfos = Collections.unmodifiableList(infos);
    }

    public List<FavoriteInfo> getFavoriteInfos() {
        return favoriteInfos;
    }

    /**
     * @return the status of a single change, null when the change came from a sync
     */
    public FavoriteStatus getStatus() {
        return status;
    }

    public Object getSource() {
        return source;
    }

    /**
     * Find the change about the given object
     *
     * @return the info, or null when the object did not change
     */
    public FavoriteInfo findInfo(DataObject dataObject) {
        if (dataObject == null) {
            return null;
        }
        for (FavoriteInfo info : favoriteInfos) {
            if (dataObject.equals(info.getDataObject())) {
                return info;
            }
        }
        return null;
    }

    /**
     * @return true when an object of the given class (or a subclass) changed
     */
    public boolean containsObjectOfClass(Class<?> clazz) {
        for (FavoriteInfo info : favoriteInfos) {
            if (clazz.isInstance(info.getDataObject())) {
                return true;
            }
        }
        return false;
    }
}
