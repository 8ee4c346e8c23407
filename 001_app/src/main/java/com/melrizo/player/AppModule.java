/*
 * Dagger module whose unscoped providers read App's fields at the moment of each call. The
 * component must therefore be built after App.onCreate has filled them, as onCreate does. Every
 * call returns the same object for as long as the field stays unchanged.
 */
package com.melrizo.player;

import app.device.DeviceInfoProvider;
import app.resource.DeviceState;
import app.settings.AppSettings;

import com.melrizo.player.data.RequestProxy;

import dagger.Module;
import dagger.Provides;
import repository.DeviceStore;
import scheduling.SchedulerProvider;

/**
 * Provides the objects App has already created, so there is one of each.
 */
@Module
public class AppModule {
    private final App app;

    public AppModule(App app) {
        this.app = app;
    }

    @Provides
    App app() {
        return app;
    }

    @Provides
    AppSettings settings() {
        // Reads the settings field, which per App holds the same AppSettings as config.
        return app.settings;
    }

    @Provides
    DeviceStore deviceStore() {
        return app.deviceManager;
    }

    @Provides
    SchedulerProvider schedulerProvider() {
        return app.schedulers;
    }

    @Provides
    DeviceInfoProvider deviceInfoProvider() {
        return app.deviceRepository;
    }

    @Provides
    RequestProxy requestProxy() {
        return app.requestProxy;
    }

    @Provides
    DeviceState deviceState() {
        return app.deviceState;
    }
}
