package update;

import android.content.Context;

import com.melrizo.player.App;
import com.melrizo.player.data.updater.AppVersionLatestEx;
import com.melrizo.player.util.LaunchHelper;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Asks the server for the latest app version. A newer one answers the server's message; otherwise
 * the Single fails with AppVersionLatestEx carrying the installed version.
 */
public class AppUpdateChecker {

    public interface Service {
        @GET("app/latest")
        Single<LatestVersion> getLatestVersion(@Query("current") String currentVersion);
    }

    /** The server's answer: the latest version and the message that announces it. */
    public static class LatestVersion {
        public String version;
        public String message;
    }

    private final Service service;

    public AppUpdateChecker(Context context) {
        service = App.get(context).dataDomain.create(Service.class);
    }

    public Single<String> checkForUpdate(Context context, String currentVersion) {
        return service.getLatestVersion(currentVersion).flatMap(latest ->
                LaunchHelper.compareVersions(latest.version, currentVersion) > 0
                        ? Single.just(latest.message != null ? latest.message : latest.version)
                        : Single.<String>error(new AppVersionLatestEx(currentVersion)));
    }
}
