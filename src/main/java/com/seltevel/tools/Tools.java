package com.seltevel.tools;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.seltevel.tools.utils.DataStructures.EventData;
import com.seltevel.events.EventDispatcher;
import com.seltevel.tools.utils.PackageManagerUtils;
import com.seltevel.tools.utils.crypto.DataObfuscator;

public class Tools {
    private static Context context;
    /**
     * Set only by the success callback in requestDeviceId, so it stays null until that callback
     * has run.
     */
    private static String device_id;

    public static void init(Context context){
        Tools.context = context;
        DataObfuscator.Init();
    }

    public static void requestDeviceId(){
        AppSetIdClient client = AppSet.getClient(context);
        // The lookup is asynchronous and this method returns before the ID is known; only a
        // success listener is added, so a failure dispatches nothing.
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();

        task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public void onSuccess(AppSetIdInfo appSetIdInfo) {
                Tools.device_id = appSetIdInfo.getId();
                EventDispatcher.dispatch(new EventData("receivedDeviceAppSetId", Tools.device_id));
            }
        });
    }

    public static boolean containsDataInPackage(String data){
        PackageInfo pi = PackageManagerUtils.getPackageInfo(context);
        // Null or empty data, or missing package info, gives false without calling into
        // PackageManagerUtils.
        if(data != null && !data.equals("") && pi != null){
            return PackageManagerUtils.containsDataInPackage(data, pi);

        }
        return false;
    }
}
