/*
 * Room DAO over tb_app_add. It inserts rows, deletes all rows, and reads just the package-name
 * column. AppFilterTools combines the first two to replace the whole list.
 */
package singa.fa.stud.ch.applocalData;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface VpnAppListDao {
    @Insert
    void insertAll(List<VpnAppItem> items);

    @Query("DELETE FROM tb_app_add")
    void deleteAll();

    @Query("SELECT packagename FROM tb_app_add")
    List<String> getPackageNames();
}
