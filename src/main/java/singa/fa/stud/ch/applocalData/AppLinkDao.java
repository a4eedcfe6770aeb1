/*
 * A Room DAO that declares no queries. VpnSetDataBase still exposes it through appLinkDao.
 */
package singa.fa.stud.ch.applocalData;

import androidx.room.Dao;

@Dao
public interface AppLinkDao {
}
