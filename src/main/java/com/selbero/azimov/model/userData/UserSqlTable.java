package com.selbero.azimov.model.userData;

import java.util.List;

/**
 * User SqlTable
 */
public interface UserSqlTable {

  /**
   * Get the create sql
   */
  String getCreateSql();

  /**
   * get any upgrade sql statements required to upgrade from a given
   * version
   */
  List<String> getUpgradeSql(int fromVersion);

  /**
   * Get the table name
   */
  String getTableName();

  /**
   * The version.
   */
  int getVersion();
}
