/*
 * One argument-free callback that a caller invokes on its implementer.
 */
package com.app.indiavpn.interfaces;

public interface onClick {
    void onClickListener();
}
