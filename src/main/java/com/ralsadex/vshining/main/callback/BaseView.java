package com.ralsadex.vshining.main.callback;

/**
 * A view driven by a presenter of type P.
 */
public interface BaseView<P> {
    void setPresenter(P presenter);
}
