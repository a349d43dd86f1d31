/*
 * Supplies a String as a read-only JavaMail data source with a fixed content type, encoding the
 * text to bytes with the given charset.
 */
package com.dm.adrich.util.mail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class StringDataSource implements DataSource {

    private String data;
    private String type;
    private String mailEncoding;

    public StringDataSource(String data, String type, String mailEncoding) {
        this.data = data;
        this.type = type;
        this.mailEncoding = mailEncoding;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // A fresh stream is made on each call, so the content can be read more than once; an
        // unknown charset name raises UnsupportedEncodingException, which is an IOException.
        return new ByteArrayInputStream(data.getBytes(mailEncoding));
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new IOException("it does not support this method now!");
    }

    @Override
    public String getContentType() {
        return type;
    }

    @Override
    public String getName() {
        return "KoofWorkFlow HtmlMail";
    }

}
