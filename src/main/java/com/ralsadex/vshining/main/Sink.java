/*
 * Output that BaseApiTask writes raw response bodies to in mode 1.
 */
package com.ralsadex.vshining.main;

import java.io.IOException;

interface Sink {
    void write(String content) throws IOException;
    boolean isOpen();
}
