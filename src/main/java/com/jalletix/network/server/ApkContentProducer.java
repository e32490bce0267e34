/*
 * Writes one file into an HTTP response body when HttpCore writes the EntityTemplate, by handing
 * the file and stream to the owning handler's writeFile.
 */
package com.jalletix.network.server;

import java.io.File;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

class ApkContentProducer implements ContentProducer
{
    final FileRequestHandler owner;
    final File f;

    ApkContentProducer(FileRequestHandler owner, final File f)
    {
        this.owner = owner;
        this.f = f;
    }

    @Override
    public void writeTo(final OutputStream out)
    {
        this.owner.writeFile(f, out);
    }
}
