/*
 * Plain stand-in for the ArcGIS Runtime SDK for Android (com.esri.arcgisruntime), which no package
 * registry serves. It holds only the members the app's mapping/esri classes call. There is no map
 * engine: nothing is drawn or fetched. ArcGISRuntimeEnvironment.setLicense always answers
 * LicenseStatus.INVALID, so the ESRI map screen shows its own licence error.
 */
package com.esri.arcgisruntime.loadable;

import android.os.Handler;
import android.os.Looper;

import com.esri.arcgisruntime.ArcGISRuntimeException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in helper (not an ArcGIS class): the load status machine of a portal, portal item or map.
 * loadAsync goes to LOADING and then to what {@link #load()} answers; listeners hear each change
 * on the main thread.
 */
public abstract class StandInLoadable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LoadStatusChangedListener> listeners = new CopyOnWriteArrayList<>();
    private volatile LoadStatus loadStatus = LoadStatus.NOT_LOADED;
    private volatile ArcGISRuntimeException loadError;

    /**
     * Does the load; null means LOADED, anything else is the load error.
     */
    protected abstract ArcGISRuntimeException load();

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public ArcGISRuntimeException getLoadError() {
        return loadError;
    }

    public void addLoadStatusChangedListener(LoadStatusChangedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public boolean removeLoadStatusChangedListener(LoadStatusChangedListener listener) {
        return listeners.remove(listener);
    }

    public void loadAsync() {
        if (loadStatus == LoadStatus.LOADING || loadStatus == LoadStatus.LOADED) {
            return;
        }
        setLoadStatus(LoadStatus.LOADING);
        handler.post(() -> {
            if (loadStatus != LoadStatus.LOADING) {
                return;
            }
            loadError = load();
            setLoadStatus(loadError == null ? LoadStatus.LOADED : LoadStatus.FAILED_TO_LOAD);
        });
    }

    public void cancelLoad() {
        if (loadStatus == LoadStatus.LOADING) {
            loadError = new ArcGISRuntimeException("Load cancelled", null);
            setLoadStatus(LoadStatus.FAILED_TO_LOAD);
        }
    }

    private void setLoadStatus(LoadStatus status) {
        loadStatus = status;
        LoadStatusChangedEvent event = new LoadStatusChangedEvent(status);
        for (LoadStatusChangedListener listener : listeners) {
            listener.loadStatusChanged(event);
        }
    }
}
