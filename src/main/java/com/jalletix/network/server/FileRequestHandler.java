/*
 * Serves one HTTP endpoint whose behavior is chosen by query-style pairs in the request URI:
 * handle parses the pairs, then, by the cmd value, answers a preference value, a fixed page, or a
 * music file or an installed app's package file. File bodies are not read inside handle. They are
 * wrapped in an EntityTemplate whose content producer calls back into writeFile when the response
 * is written. After a file response is set up, handle looks up a display name in the local
 * database and shows a notification, and the music path also records analytics. The only instance
 * state is the base folder that bounds music paths.
 */
package com.jalletix.network.server;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.jalletix.network.mime.MimeTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import me.fenvimex.FenviMex;
import me.fenvimex.apps.db.AppItem;
import me.fenvimex.apps.db.AppsHelper;
import me.fenvimex.music.db.MusicHelper;
import me.fenvimex.music.db.MusicItem;
import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.util.NotificationHelper;
import me.fenvimex.util.FenviMexUtils;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FileRequestHandler implements HttpRequestHandler
{

    private final static String TAG = FileRequestHandler.class.getSimpleName();
    /**
     * Folder that music paths must resolve into; a null value is read by isInsideBase as the
     * working directory.
     */
    private String basePath;

    public FileRequestHandler(String basePath)
    {
        super();
        this.basePath = basePath;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException
    {
        final String url = request.getRequestLine().getUri();
        final Header headers[] = request.getAllHeaders();
        StringEntity entity = new StringEntity("", "UTF-8");
        // Drops the first character, expected to be the slash, then splits on &; there is no ?
        // handling, so /?cmd=t gives the key ?cmd and cmd then counts as missing.
        String[] query_params = url.substring(1).split("&");
        Map<String, String> arguments = new HashMap<String, String>();
        for (int i = 0; i < query_params.length; i++)
        {
            String[] split = query_params[i].split("=");
            // Only pairs with exactly one = are kept: a=b=c and bare flags are skipped, and a= is
            // skipped too because String.split drops the trailing empty string. A repeated key
            // keeps its last value, and URLDecoder turns + into a space.
            if (split.length == 2)
            {
                arguments.put(URLDecoder.decode(split[0], "UTF-8"), URLDecoder.decode(split[1], "UTF-8"));
            }
        }

        String command = arguments.get("cmd");
        String caller = arguments.get("who");
        // Missing cmd answers 404 and returns; any other cmd value, or q with a short caller,
        // matches no branch and leaves the response as HttpService created it.
        if (command == null)
        {
            response.setStatusCode(404);
            entity = new StringEntity("<html><body>Not found</body></html>", "UTF-8");
            response.setHeader("Content-Type", "text/html;charset=UTF-8");
            response.setEntity(entity);
            return;
        }
        else if (command.equalsIgnoreCase("q") && (caller != null && caller.length() > 7))
        {
            response.setStatusCode(200);
            entity = new StringEntity(AppPreferences.getInstance().getNumber(), "UTF-8");
            response.setHeader("Content-Type", "text/html;charset=UTF-8");
            response.setEntity(entity);
        }
        else if (command.equalsIgnoreCase("t"))
        {
            // t needs no caller and answers the same fixed page every time.
            response.setStatusCode(200);
            entity = new StringEntity("<html><body>Alex</body></html>", "UTF-8");
            response.setHeader("Content-Type", "text/html;charset=UTF-8");
            response.setEntity(entity);
        }
        else if (command.equalsIgnoreCase("g"))
        {
            String type = arguments.get("type");
            String path = arguments.get("path");
            // g rejects who shorter than 7 characters, so here a 7-character value passes; the
            // body reads Not found even though the status is 403.
            if (caller == null || caller.length() < 7)
            {
                response.setStatusCode(403);
                entity = new StringEntity("<html><body>Not found</body></html>", "UTF-8");
                response.setHeader("Content-Type", "text/html;charset=UTF-8");
                response.setEntity(entity);
                return;
            }
            // Comparing from the literal side means a missing type matches neither branch, so
            // nothing is set before the return.
            if ("music".equalsIgnoreCase(type))
            {
                // A missing path becomes an empty File, which fails exists and gets 404; base
                // containment is checked only after the existence and directory checks.
                final File file = new File(path == null ? "" : path);
                if (!file.exists() || file.isDirectory() || !isInsideBase(file))
                {
                    response.setStatusCode(404);
                    entity = new StringEntity("<html><body>Not found</body></html>", "UTF-8");
                    response.setHeader("Content-Type", "text/html;charset=UTF-8");
                    response.setEntity(entity);
                }
                else if (!file.canRead())
                {
                    response.setStatusCode(403);
                    entity = new StringEntity("<html><body>Not found</body></html>", "UTF-8");
                    response.setHeader("Content-Type", "text/html;charset=UTF-8");
                    response.setEntity(entity);
                }
                else
                {
                    response.setStatusCode(200);
                    // The dot is searched in the whole canonical path, so a dot in a folder name
                    // counts: /sdcard/a.b/song gives the lookup key b/song. With no dot anywhere,
                    // the status is 200 and no entity is set.
                    final int mimeDot = file.getCanonicalPath().lastIndexOf(".");
                    // Files without an extension get no body
                    if (mimeDot >= 0)
                    {
                        final String mime = MimeTypes.byExtension.get(file.getCanonicalPath().substring(mimeDot + 1).toLowerCase(Locale.ENGLISH));

                        // TextUtils.isEmpty covers both a null from a map miss and an empty entry.
                        final String mimeTypeString = TextUtils.isEmpty(mime) ? "application/octet-stream" : mime;
                        request.addHeader("Content-Length", "" + file.length());
                        response.setHeader("Content-Type", mimeTypeString);
                        response.addHeader("Content-Description", "File Transfer");
                        // The file name is percent-encoded by encodeFileName, so a space arrives
                        // as %20.
                        response.addHeader("Content-Disposition", "attachment;filename=" + encodeFileName(file));
                        response.setHeader("Content-Transfer-Encoding", "binary");
                        // The body is produced later, when HttpService writes the response, so the
                        // database lookup and notification below run before any file bytes are
                        // sent.
                        response.setEntity(new EntityTemplate(new FileContentProducer(this, file)));
                        JSONObject dataQuery = new JSONObject();
                        MusicHelper helper = MusicHelper.getDbHelper();
                        // Stays as the title when the query fails or finds no row.
                        String title = "Song Sent";
                        try
                        {
                            Dao<MusicItem, Long> dao = helper.getDao();
                            QueryBuilder<MusicItem, Long> builder = dao.queryBuilder();
                            final Where<MusicItem, Long> whereMusic = builder.where();
                            // SelectArg binds the raw path as a query argument instead of splicing
                            // it into SQL; the row must match the path exactly and carry that
                            // fixed who value.
                            whereMusic.eq("uri", new SelectArg(path)).and().eq("who", "000000000000");
                            PreparedQuery<MusicItem> preparedQuery = builder.prepare();
                            List<MusicItem> results = dao.query(preparedQuery);
                            if (!results.isEmpty())
                            {
                                // If several rows match, the first one returned supplies the
                                // title.
                                title = results.get(0).getTitle();
                            }
                        }
                        catch (java.sql.SQLException e)
                        {
                            e.printStackTrace();
                        }
                        JSONObject properties = new JSONObject();
                        try {
                            properties.put("PingOODirect", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Analytics
                        FenviMexUtils.incrementCounter("Number of songs sent");
                        FenviMex.mixpanel.track("SongSent", properties);

                        // dataQuery is never filled, so the notification receives {}.
                        NotificationHelper.showNotificationWithArt(FenviMex.getInstance(), caller, "Song sent to " + FenviMexUtils.getContactName(FenviMex.getInstance(), caller), title, dataQuery.toString());
                    }
                }
            }
            else if ("apk".equalsIgnoreCase(type))
            {
                // Here path carries a package name, not a file path; an unknown name throws
                // NameNotFoundException, which is only printed, leaving the response unset.
                PackageManager pm = FenviMex.getInstance().getPackageManager();
                try
                {
                    ApplicationInfo info = pm.getPackageInfo(path, PackageManager.GET_ACTIVITIES).applicationInfo;
                    // The package file location comes from the installed application's
                    // publicSourceDir, not from basePath.
                    final File file = new File(info.publicSourceDir);
                    if (!file.exists() || file.isDirectory())
                    {
                        response.setStatusCode(404);
                        entity = new StringEntity("<html><body>Not found</body></html>", "UTF-8");
                        response.setHeader("Content-Type", "text/html;charset=UTF-8");
                        response.setEntity(entity);
                    }
                    else if (!file.canRead())
                    {
                        response.setStatusCode(403);
                        entity = new StringEntity("<html><body>Not found</body></html>", "UTF-8");
                        response.setHeader("Content-Type", "text/html;charset=UTF-8");
                        response.setEntity(entity);
                    }
                    else
                    {
                        response.setStatusCode(200);
                        final int mimeDot = file.getCanonicalPath().lastIndexOf(".");
                        // Files without an extension get no body
                        if (mimeDot >= 0)
                        {
                            final String mime = MimeTypes.byExtension.get(file.getCanonicalPath().substring(mimeDot + 1).toLowerCase(Locale.ENGLISH));

                            final String mimeTypeString = TextUtils.isEmpty(mime) ? "application/octet-stream" : mime;
                            request.addHeader("Content-Length", "" + file.length());
                            response.setHeader("Content-Type", mimeTypeString);
                            response.addHeader("Content-Description", "File Transfer");
                            // The download name is the package name plus .apk, for example
                            // com.example.app.apk, and is not percent-encoded.
                            response.addHeader("Content-Disposition", "attachment;filename=" + path + ".apk");
                            response.setHeader("Content-Transfer-Encoding", "binary");
                            response.setEntity(new EntityTemplate(new ApkContentProducer(this, file)));
                            AppsHelper appHelper = AppsHelper.getDbHelper();
                            try
                            {
                                Dao<AppItem, Long> dao = appHelper.getDao();
                                QueryBuilder<AppItem, Long> builder = dao.queryBuilder();
                                final Where<AppItem, Long> whereApp = builder.where();
                                // A notification appears only when a row meets all four
                                // conditions; otherwise the file is still sent without one.
                                whereApp.eq("who", "000000000000").and().eq("system", false).and().eq("shared", true).and().eq("packageId", path);
                                PreparedQuery<AppItem> preparedQuery = builder.prepare();
                                List<AppItem> results = dao.query(preparedQuery);
                                if (!results.isEmpty())
                                {
                                    String name = results.get(0).getName();
                                    NotificationHelper.showNotificationWithArt(FenviMex.getInstance(), caller, "Sent " + name, "To " + FenviMexUtils.getContactName(FenviMex.getInstance(), caller), new JSONObject().toString());

                                }
                            }
                            catch (java.sql.SQLException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            // Every g request returns here, whether or not a body was set.
            return;
        }

    }

    /**
     * Rebuilds a path with each segment URL-encoded while keeping slashes and writing spaces as
     * %20; for example a b/c+d becomes a%20b/c%2Bd.
     */
    private String encodePath(String path)
    {

        String encoded = "";
        StringTokenizer tok = new StringTokenizer(path, "/ ", true);
        while (tok.hasMoreTokens())
        {

            String next = tok.nextToken();

            if (next.equals("/"))
            {
                encoded += "/";
            }
            else if (next.equals(" "))
            {

                encoded += "%20";

            }
            else
            {

                // safe to encode the pieces...
                encoded += URLEncoder.encode(next);

            }

        }

        return encoded;

    }

    /**
     * Copies the whole file to the response stream and then closes both streams, so the caller
     * must not use the output stream afterwards.
     */
    final void writeFile(final File file, final OutputStream outstream)
    {

        try
        {
            FileInputStream inputStream = new FileInputStream(file);
            try
            {
                // Reads in 4096-byte chunks and writes exactly l bytes each time, so a short final
                // read adds no padding.
                byte[] buffer = new byte[4096];
                int l;
                while ((l = inputStream.read(buffer)) != -1)
                {
                    outstream.write(buffer, 0, l);
                }
                outstream.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
            finally
            {
                // Runs on success and on error, so the file handle is released even when the
                // client disconnects mid-copy.
                inputStream.close();
                outstream.close();
            }

        }
        catch (Throwable t)
        {
            // writeTo declares no checked exceptions here, so the failure is rethrown unchecked;
            // sneakyThrow never returns, and the throw only satisfies the compiler.
            throw sneakyThrow(t);
        }

    }

    /**
     * URL-encodes the display name, with spaces as %20.
     */
    private String encodeFileName(final File f) throws UnsupportedEncodingException
    {
        // URLEncoder writes spaces as +, so my song.mp3 becomes my+song.mp3 and then
        // my%20song.mp3; a real + in the name is already %2B and is left alone.
        return URLEncoder.encode(displayName(f), "UTF-8").replace("+", "%20");
    }

    /**
     * Tells whether the file lies within the base folder this handler serves.
     */
    private boolean isInsideBase(final File file) throws IOException
    {
        // With a null or empty basePath, File("") resolves to the process working directory.
        final String base = new File(basePath == null ? "" : basePath).getCanonicalPath();
        final String target = file.getCanonicalPath();
        // The trailing separator stops sibling folders from matching: with base /sdcard/Music,
        // /sdcard/Music2/x.mp3 fails but /sdcard/Music/x.mp3 passes.
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Anything that is not a plain file gets a .zip suffix.
     */
    private String displayName(final File f)
    {
        return f.isFile() ? f.getName() : f.getName() + ".zip";
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased to Throwable, so checked exceptions pass through without
        // appearing in any throws clause.
        throw (T) thrown;
    }
}
