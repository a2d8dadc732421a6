/*
 * Declares two multipart modes, STRICT and BROWSER_COMPATIBLE.
 */
package com.torranor.httpclient;

public enum HttpMultipartMode {

    STRICT, 
    BROWSER_COMPATIBLE
    
}
