// Stand-in for App42's User (not served in a registry).
package com.shephertz.app42.paas.sdk.android.user;

public class User {
    String userName;
    String password;
    Profile profile;

    public String getUserName() {
        return userName;
    }

    public Profile getProfile() {
        return profile;
    }

    public class Profile {
        String country;
        String mobile;

        public void setCountry(String country) {
            this.country = country;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
