package app.mainscreen;

import com.melrizo.player.App;
import com.melrizo.player.data.RequestProxy;
import com.melrizo.player.util.EsperInfoSource;
import com.melrizo.player.util.ProvisioningLookup;
import com.melrizo.player.view.main.MainViewModel;

import app.remote.RemoteCommandListener;
import app.settings.AppSettings;
import command.CommandHandler;
import core.Analytics;
import dagger.Module;
import dagger.Provides;
import repository.DeviceStore;
import scheduling.SchedulerProvider;
import settings.DeviceIdFactory;
import update.AppUpdateChecker;

/**
 * The main screen's objects: its view model, over the app-wide objects of the AppComponent, with
 * the screen attached as its view and handed to the remote commands as their listener.
 */
@Module
public class MainModule {
    private final MainView view;
    private final RemoteCommandListener remote;

    public <S extends MainView & RemoteCommandListener> MainModule(S screen) {
        this.view = screen;
        this.remote = screen;
    }

    @Provides
    public MainViewModel mainViewModel(App app, SchedulerProvider schedulers, DeviceStore deviceStore, AppSettings settings,
            RequestProxy requestProxy) {
        MainViewModel viewModel = new MainViewModel(app, schedulers, deviceStore, new DeviceIdFactory(),
                requestProxy, new AppUpdateChecker(app), settings,
                app.connectivityMonitor, new EsperInfoSource(app), new CommandHandler(remote), app.preferenceStore,
                new ProvisioningLookup(app), new Analytics());
        viewModel.attachView(view);
        return viewModel;
    }
}
