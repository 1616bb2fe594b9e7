package com.bravano.vvportal;

/**
 * A host that is handed its presenter (view) once the presenter is created.
 */
public interface BasePresenter<T> {
    void setPresenter(T view);
}
