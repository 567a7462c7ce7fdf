/*
 * Creates each beacon DAO once, on first request, and reloads all three from the current database
 * whenever the model reports a finished database update. Registering in the constructor means a
 * new factory starts listening at once.
 */
package com.pritelor.beacon;

import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Factory to load beacon related items
 * from the database
 */
public class BeaconDAOFactory implements Model.OnDatabaseUpdateCompleteListener {

    private BeaconDAO beaconDao;
    private BeaconLinkDAO beaconLinkDao;
    private BeaconActionDAO beaconActionDao;

    public BeaconDAOFactory() {
        Model.addDatabaseUpdateListener(this);
    }

    public BeaconActionDAO getBeaconActionDao() {
        if (this.beaconActionDao == null) {
            this.beaconActionDao = new BeaconActionDAO();
        }

        return this.beaconActionDao;
    }

    public BeaconDAO getBeaconDao() {
        if (this.beaconDao == null) {
            this.beaconDao = new BeaconDAO(this);
        }

        return this.beaconDao;
    }

    public BeaconLinkDAO getBeaconLinkDao() {
        if (this.beaconLinkDao == null) {
            this.beaconLinkDao = new BeaconLinkDAO(this);
        }

        return this.beaconLinkDao;
    }

    @Override
    public void onDatabaseUpdateComplete() {
        SqliteDB db = Database.getSqliteDb();

        // With no database open, nothing is reloaded and the DAOs keep their previous data.
        if (db != null) {
            SQLiteDatabase sql = db.getDatabase();

            BeaconActionDAO actionDAO = this.getBeaconActionDao();
            BeaconDAO beaconDAO = this.getBeaconDao();
            BeaconLinkDAO linkDAO = this.getBeaconLinkDao();

            // Actions, then devices, then links are reloaded; each getter creates its DAO if
            // needed. A null SQLiteDatabase is logged and ignored by the action and device loads.
            actionDAO.load(sql);
            beaconDAO.load(sql);
            linkDAO.load(sql);
        }
    }

}
