/*
 * Persists each kind of cached app data as its own private file in internal storage, behind a
 * singleton that init must create with a context before getInstance returns anything but null.
 * Every public save writes through writeString or writeBytes, every load goes through readFile,
 * and the clear methods delete files by the same fixed names, so a save and its load must use
 * matching names. The private file helpers are synchronized on the one instance, so reads and
 * writes from different threads do not interleave.
 */
package me.fenvimex.prefs;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import junit.framework.Assert;

public class AppDataStore {

	private static AppDataStore instance = null;
	private Context context = null;

	private AppDataStore() {
	}

	/**
	 * Only the first call sets the context and later calls are ignored; a null context fails the
	 * assertion.
	 */
	public static synchronized void init(Context context) {
		Assert.assertNotNull(context);
		if (instance == null) {
			instance = new AppDataStore();
			instance.context = context;
		}
	}

	public static synchronized AppDataStore getInstance() {
		return instance;
	}

	// quick lite writer
	private synchronized void writeBytes(String fileName, byte[] data) {
		// MODE_PRIVATE replaces any earlier contents rather than appending. Any failure, including
		// the checked IOException, is rethrown unchanged through sneakyThrow, so callers see it as
		// the IOException they declare.
		try {
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private synchronized void deleteFile(String fileName) {
		context.deleteFile(fileName);
	}

	private synchronized void writeString(String fileName, String string) {
		try {
			Assert.assertNotNull(string);
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			try {
				// getBytes uses the platform default charset, the same one the reader in readFile
				// decodes with.
				fos.write(string.getBytes());
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	private synchronized String readFile(String fileName) throws IOException {
		FileInputStream fis = context.openFileInput(fileName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
		String line = null;
		StringBuffer data = new StringBuffer();
		try {
			// readLine strips line breaks and the lines are joined with nothing between them, so a
			// two-line file "a\nb" loads as "ab". A missing file fails earlier, with
			// FileNotFoundException from openFileInput.
			while ((line = reader.readLine()) != null) {
				data.append(line);
			}
		} finally {
			fis.close();
		}
		return data.toString();
	}

	// save list of all friends
	public void saveAllFriends(String string) throws IOException {
		writeString("all_friends", string);
	}

	public String loadAllFriends() throws IOException {
		return readFile("all_friends");
	}

	// save info corresponding to friends' apps.
	public void saveFriendsApps(String string) throws IOException {
		writeString("friends_apps", string);
	}

	public String loadFriendsApps() throws IOException {
		return readFile("friends_apps");
	}

	// save discover
	public void saveDiscover(byte[] data) throws IOException {
		writeBytes("discover", data);
	}

	/**
	 * Data saved as raw bytes is read back as text through the same line-joining readFile.
	 */
	public String loadDiscover() throws IOException {
		return readFile("discover");
	}

	public void clearDiscover() {
		deleteFile("discover");
	}

	// save contacts.
	public void saveContacts(String string) throws IOException {
		writeString("contacts", string);
	}

	public void saveContactsBytes(byte[] bytes) throws IOException {
		writeBytes("contacts", bytes);
	}

	public String loadContacts() throws IOException {
		return readFile("contacts");
	}

	// saving my apps
	public void saveMyApps(byte[] bytes) throws IOException {
		writeBytes("myapps", bytes);
	}

	public String loadMyApps() throws IOException {
		return readFile("myapps");
	}

	// save persona data
	public void savePersona(byte[] bytes) throws IOException {
		writeBytes("persona", bytes);
	}

	public String loadPersona() throws IOException {
		return readFile("persona");
	}

	// save 'whichdata' data
	public void saveWhichData(byte[] bytes) throws IOException {
		writeBytes("whichdata", bytes);
	}

	public String loadWhichData() throws IOException {
		return readFile("whichdata");
	}

	// save 'Apps of the day' data
	public void saveAppsOfTheDay(byte[] bytes) throws IOException {
		writeBytes("appsoftheday", bytes);
	}

	public String loadAppsOfTheDay() throws IOException {
		return readFile("appsoftheday");
	}

	// save 'Apps of the day' data response
	public void saveAppsOfTheDayResponse(byte[] bytes) throws IOException {
		writeBytes("appsoftheday_response", bytes);
	}

	public String loadAppsOfTheDayResponse() throws IOException {
		return readFile("appsoftheday_response");
	}

	public void clearAppsOfTheDay() {
		// clear both files
		deleteFile("appsoftheday");
		deleteFile("appsoftheday_response");
	}

	// save 'config' data
	public void saveConfig(byte[] bytes) throws IOException {
		writeBytes("config", bytes);
	}

	public String loadConfig() throws IOException {
		return readFile("config");
	}

	// save 'wa' data
	public void saveWa(byte[] bytes) throws IOException {
		writeBytes("wa", bytes);
	}

	public String loadWa() throws IOException {
		return readFile("wa");
	}

	// save call logs
	public void saveCallLogs(byte[] bytes) throws IOException {
		writeBytes("calllogs", bytes);
	}

	public String loadCallLogs() throws IOException {
		return readFile("calllogs");
	}

	public synchronized void clearAll() {
		clearDiscover();
		clearAppsOfTheDay();
		deleteFile("appsoftheday_response");
		deleteFile("appsoftheday");
		deleteFile("whichdata");
		deleteFile("persona");
		deleteFile("myapps");
		deleteFile("contacts");
		deleteFile("friends_apps");
		deleteFile("all_friends");
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable is erased at run time, so the original throwable is thrown
		// as is. The RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
