// Stand-in for App42's UserService (not served in a registry): users are kept in memory, and
// only a user that exists there with the given password authenticates.
package com.shephertz.app42.paas.sdk.android.user;

import java.util.HashMap;
import java.util.Map;

public class UserService {
    final Map<String, User> users = new HashMap<String, User>();

    /**
     * Failures throw IllegalArgumentException here; App42 throws its own App42Exception types.
     */
    public synchronized User authenticate(String userName, String password) {
        User user = users.get(userName);
        if (user == null || !user.password.equals(password))
            throw new IllegalArgumentException("UserName/Password did not match. Authentication Failed.");
        return user;
    }

    public synchronized User getUser(String userName) {
        User user = users.get(userName);
        if (user == null)
            throw new IllegalArgumentException("User by the name '" + userName + "' does not exist");
        return user;
    }

    public synchronized User createOrUpdateProfile(User user) {
        getUser(user.userName).profile = user.profile;
        return user;
    }
}
