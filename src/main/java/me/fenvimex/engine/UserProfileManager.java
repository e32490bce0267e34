/*
 * Singleton that signs the user in to the backend user service and writes the stored country and
 * the mobile number into the user's profile, then reports the outcome to a listener. startUpdate
 * stores the listener and runs ProfileUpdateTask on a new thread. init must run first, because
 * getInstance returns null until then and the context comes from it.
 */
package me.fenvimex.engine;

import android.content.Context;

import com.shephertz.app42.paas.sdk.android.user.User;
import com.shephertz.app42.paas.sdk.android.user.UserService;

import me.fenvimex.FenviMex;
import me.fenvimex.prefs.AppPreferences;

public class UserProfileManager {
	
	static Context context = null;
	static final String TAG = UserProfileManager.class.getCanonicalName();
	
	private static UserProfileManager instance = null;
	
	ProfileCallback listener = null;
	
	public static void init(Context context) {
		if (instance == null) {
			instance = new UserProfileManager();
			UserProfileManager.context = context;
		}
	}
	
	public static UserProfileManager getInstance() {
		return instance;
	}
	
	public void startUpdate(ProfileCallback l) {
		listener = l;
		new Thread(new ProfileUpdateTask(this)).start();
	}
	
	public Boolean authenticateAndUpdateProfile(String mobile, String password) {
		Boolean result = false;
		
		UserService userService = FenviMex.serviceApi.buildUserService();
		try {
			// Authenticates, then fetches the full user by the returned user name. Any exception
			// from here to the end of the outer try makes the result false.
			User resp = userService.getUser(userService.authenticate(mobile,password).getUserName());
			User.Profile profile = resp.getProfile();
			
			if (profile == null) {
				// Users without a profile get a new one attached to the fetched user, so the
				// setters below always have an object.
				profile = resp.new Profile();
			}
			
			AppPreferences prefs = AppPreferences.getOrCreate(context);
			profile.setCountry(prefs.getCountry());
			
			profile.setMobile(mobile);
			
			// A failed profile save is only logged, and the result is still true once sign-in and
			// fetch succeeded.
			try {
				userService.createOrUpdateProfile(resp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = true;
			
		} catch (Exception e) {
			result = false;
		}
		
		// The listener is told before the value is returned, so callers on both paths see the same
		// result.
		if (listener != null) {
			listener.onResult(result);
		}
		
		return result;
	}
	
	public interface ProfileCallback {
		void onResult(Boolean result);
	}

}
