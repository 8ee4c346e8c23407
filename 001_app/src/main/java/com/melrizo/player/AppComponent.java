/*
 * Dagger component over AppModule. It exposes the app-wide objects as provision methods, plus one
 * members-injection method for ScreenOnReceiver.
 */
package com.melrizo.player;

import app.device.DeviceInfoProvider;
import app.receivers.ScreenOnReceiver;
import app.resource.DeviceState;
import app.settings.AppSettings;

import com.melrizo.player.data.RequestProxy;

import dagger.Component;
import repository.DeviceStore;
import scheduling.SchedulerProvider;

/**
 * The app-wide objects, for the components that depend on this one (MainActivity's).
 */
@Component(modules = AppModule.class)
public interface AppComponent {
    /**
     * Each object comes from AppModule, which hands back App's own fields.
     */
    App app();

    AppSettings settings();

    DeviceStore deviceStore();

    SchedulerProvider schedulerProvider();

    DeviceInfoProvider deviceInfoProvider();

    RequestProxy requestProxy();

    DeviceState deviceState();

    void inject(ScreenOnReceiver receiver);
}
