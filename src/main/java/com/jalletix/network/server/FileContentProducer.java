/*
 * Writes one file into an HTTP response body when HttpCore asks the EntityTemplate for its
 * content, by delegating to the owning handler's writeFile.
 */
package com.jalletix.network.server;

import java.io.File;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

class FileContentProducer implements ContentProducer
{
    final FileRequestHandler owner;
    final File f;

    FileContentProducer(FileRequestHandler owner, final File f)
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
