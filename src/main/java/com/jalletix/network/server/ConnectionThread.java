/*
 * Serves one bound HTTP connection on its own thread, passing each request on it to the shared
 * HttpService until the connection closes or the thread is interrupted. One HttpContext is reused
 * for every request on that connection. A protocol or I/O error, including a read timeout, ends
 * the loop, and the finally block shuts the connection down on every exit.
 */
package com.jalletix.network.server;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class ConnectionThread extends Thread
{

    private final HttpService httpService;
    private final HttpServerConnection connection;

    public ConnectionThread(HttpService httpService, HttpServerConnection connection)
    {
        this.httpService = httpService;
        this.connection = connection;
    }

    @Override
    public void run()
    {
        HttpContext context = new BasicHttpContext();
        try
        {
            // With keep-alive, several requests can arrive on one connection; handleRequest blocks
            // while it reads the next one.
            while (!Thread.interrupted() && this.connection.isOpen())
            {
                this.httpService.handleRequest(this.connection, context);
            }
        }
        catch (HttpException e)
        {
            e.printStackTrace();
            interrupted();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            interrupted();
        }
        finally
        {
            // Close the connection
            try
            {
                // shutdown force-closes the socket without flushing, so nothing stays open once
                // this thread ends.
                connection.shutdown();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

}
