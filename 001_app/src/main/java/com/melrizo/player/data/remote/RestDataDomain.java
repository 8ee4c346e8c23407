package com.melrizo.player.data.remote;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import app.bgmusic.overlay.OptiSoundApi;
import app.settings.AppSettings;
import io.reactivex.Completable;
import io.reactivex.Single;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the REST services on the server URL of the settings (with a trailing '/'), read at each
 * call so that a changed server takes effect at once, and the API timeout (seconds). Every call's
 * error reaches its subscriber as a {@link RetrofitException}. The music calls of OptiSoundApi are
 * static, so the domain built last serves them.
 */
public class RestDataDomain {
    /** Retrofit's fixed base; each request's URL is moved onto the current server URL. */
    private static final String BASE = "http://server.invalid/";

    private final Retrofit retrofit;
    private final ApiService apiService;

    public RestDataDomain(AppSettings settings) {
        int timeout = settings.getApiTimeout();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String path = request.url().toString().substring(BASE.length());
                    return chain.proceed(request.newBuilder().url(serverUrl(settings) + path).build());
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new ErrorMappingFactory())
                .build();
        apiService = retrofit.create(ApiService.class);
        OptiSoundApi.setDomain(this);
    }

    private static String serverUrl(AppSettings settings) {
        String serverUrl = settings.getServerUrl();
        return serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
    }

    public ApiService getApiService() {
        return apiService;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /** RxJava 2's adapter, with each Single's or Completable's error turned into a RetrofitException. */
    private static final class ErrorMappingFactory extends CallAdapter.Factory {
        private final RxJava2CallAdapterFactory rxFactory = RxJava2CallAdapterFactory.create();

        @Override
        @SuppressWarnings("unchecked")
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            CallAdapter<Object, Object> adapter = (CallAdapter<Object, Object>) rxFactory.get(returnType, annotations, retrofit);
            if (adapter == null) {
                return null;
            }
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    return adapter.responseType();
                }

                @Override
                public Object adapt(Call<Object> call) {
                    Object result = adapter.adapt(call);
                    if (result instanceof Single) {
                        return ((Single<?>) result).onErrorResumeNext(e -> Single.error(RetrofitException.from(e)));
                    }
                    if (result instanceof Completable) {
                        return ((Completable) result).onErrorResumeNext(e -> Completable.error(RetrofitException.from(e)));
                    }
                    return result;
                }
            };
        }
    }
}
