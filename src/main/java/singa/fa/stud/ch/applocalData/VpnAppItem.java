package singa.fa.stud.ch.applocalData;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "tb_app_add")
public class VpnAppItem {
    @PrimaryKey(autoGenerate = true)
    public int intId;
    public String appname;
    public String packagename;
}
