/*
 * Stores and reads the package names of apps that are kept out of the VPN tunnel, using the app's
 * Room database. OpenVpnService reads this list when it builds the tunnel interface.
 */
package singa.fa.stud.ch.activityUI.appfillter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import singa.fa.stud.ch.applocalData.VpnAppItem;
import singa.fa.stud.ch.applocalData.VpnAppListDao;
import singa.fa.stud.ch.applocalData.VpnSetDataBase;

public class AppFilterTools {

    public static void setDisabledPackages(Context context, List<String> packages) {
        VpnSetDataBase dataBase = VpnSetDataBase.getInstance(context);
        VpnAppListDao appListDao = dataBase.appListDao();
        List<VpnAppItem> items = new ArrayList<>();
        for (String packageName : packages) {
            VpnAppItem item = new VpnAppItem();
            item.packagename = packageName;
            items.add(item);
        }
        // The delete and the insert run in one transaction, so a failure keeps the old list
        // instead of leaving an empty table. Passing an empty list clears the table.
        dataBase.runInTransaction(() -> {
            appListDao.deleteAll();
            appListDao.insertAll(items);
        });
    }

    public static List<String> getDisabledPackages(Context context) {
        return VpnSetDataBase.getInstance(context).appListDao().getPackageNames();
    }
}
