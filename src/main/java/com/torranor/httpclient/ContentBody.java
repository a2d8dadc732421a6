/*
 * Body part that writes its content to a stream and reports a file name.
 */
package com.torranor.httpclient;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {

    void writeTo(OutputStream out) throws IOException;

    String getFilename();

}
