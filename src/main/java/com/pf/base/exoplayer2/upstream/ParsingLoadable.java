/*
 * Loads data from a DataSource2 described by a DataSpec and turns it into a value of type T
 * through a Parser. load() wraps the source in a DataSourceInputStream, opens it, and passes the
 * source's URI and the stream to the parser. It then stores the parsed value in result. getResult
 * and getBytesLoaded read volatile fields, so another thread can see the values once load has run.
 */
package com.pf.base.exoplayer2.upstream;

import android.net.Uri;

import util.UrlUtils;

import java.io.IOException;
import java.io.InputStream;

import datasource.DataSource2;
import datasource.DataSourceInputStream;

public final  class ParsingLoadable<T> implements Loader.Loadable {

    /** A parser for loadable data. */
    public interface Parser<T> {

        T parse(Uri uri, InputStream inputStream) throws IOException;
    }
    public final Parser<? extends T> parser;
    public final int type;

    public final DataSpec dataSpec;
    public final DataSource2 dataSource;
    /**
     * Stays null until parse returns; if open or parse throws, it keeps whatever value it held
     * before.
     */
    public volatile T result;
    public volatile long bytesLoaded;

    public ParsingLoadable(DataSource2 dataSource, DataSpec dataSpec, int type,
                           Parser<? extends T> parser) {
        this.dataSource = dataSource;
        this.dataSpec = dataSpec;
        this.type = type;
        this.parser = parser;
    }


    public ParsingLoadable(DataSource2 dataSource, Uri uri, int type,
                           Parser<? extends T> parser) {
        this(dataSource, new DataSpec(uri, 3), type, parser);
    }


    @Override
    public final void cancelLoad() {
    }

    @Override
    public final void load() throws IOException {
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
        try {
            inputStream.open();
            result = parser.parse(dataSource.getUri(), inputStream);
        } finally {
            // Recorded in finally so the byte count is kept even when open or parse throws, and
            // before the stream is closed.
            bytesLoaded = inputStream.getBytesRead();
            UrlUtils.closeQuietly(inputStream);
        }
    }


    public long getBytesLoaded() {
        return bytesLoaded;
    }


    public final T getResult() {
        return result;
    }
}
