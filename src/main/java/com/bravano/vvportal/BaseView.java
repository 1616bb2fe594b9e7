package com.bravano.vvportal;

public interface BaseView {
    void onResume();

    void onPause();
}
