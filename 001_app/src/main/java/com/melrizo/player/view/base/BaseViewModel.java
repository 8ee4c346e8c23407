package com.melrizo.player.view.base;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import java.lang.ref.WeakReference;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import scheduling.SchedulerProvider;

/**
 * The screen's logic, kept apart from the screen. The screen attaches itself as the view and
 * forwards its lifecycle: create, start, resume, pause, stop, destroy. The view is held weakly, so
 * callbacks arriving after the screen is gone find no view. Subscriptions added with addDisposable
 * are disposed when the model is cleared on destroy.
 */
public abstract class BaseViewModel<V extends BaseView> extends ViewModel {
    protected final Context context;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private WeakReference<V> view;

    public BaseViewModel(Context context, SchedulerProvider schedulers) {
        this.context = context;
    }

    public void attachView(V view) {
        this.view = new WeakReference<>(view);
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * Null when no view is attached.
     */
    public V getView() {
        WeakReference<V> ref = view;
        return ref != null ? ref.get() : null;
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void create() {
    }

    public void start() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    /**
     * Detaches the view and clears the model.
     */
    public void destroy() {
        detachView();
        onCleared();
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
