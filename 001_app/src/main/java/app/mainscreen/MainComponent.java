package app.mainscreen;

import com.melrizo.player.AppComponent;
import com.melrizo.player.view.main.MainActivity;

import dagger.Component;

/**
 * The main screen's objects: its view model (MainModule) over the app-wide objects. Unscoped,
 * like AppComponent: each MainActivity builds one and gets one view model.
 */
@Component(dependencies = AppComponent.class, modules = MainModule.class)
public interface MainComponent {
    void inject(MainActivity activity);
}
