package com.torranor.httpclient;

/** What describes a request body part; ContentBody extends it. */
public interface ContentDescriptor {
}
