package com.melrizo.player.util;

import android.content.Context;

import com.melrizo.player.vo.EsperInfo;

import esper.sdk.EsperSdk;
import io.reactivex.Observable;

/**
 * The Esper MDM's view of this device: one EsperInfo when the device is managed, nothing when it
 * is not.
 */
public class EsperInfoSource {
    private final Context context;

    public EsperInfoSource(Context context) {
        this.context = context;
    }

    public Observable<EsperInfo> getEsperInfo() {
        return Observable.defer(() -> {
            EsperSdk sdk = EsperSdk.getInstance(context);
            if (!sdk.isActivated()) {
                return Observable.empty();
            }
            EsperInfo info = new EsperInfo();
            info.esperDeviceId = sdk.getDeviceId();
            info.serialNumber = sdk.getSerialNumber();
            return Observable.just(info);
        });
    }
}
