/*
 * Generic, so a bound client casts the IBinder to ServiceBinder of the service's type and calls
 * getService directly.
 */
package com.soltazo.anmsoun;

import android.os.Binder;

/**
 * The binder a local service returns from onBind; a bound client gets the service back from it.
 */
public class ServiceBinder<T> extends Binder {

    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
