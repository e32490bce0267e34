package me.fenvimex.init;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalletix.utils.DebugReportTrigger;

import me.fenvimex.prefs.AppPreferences;
import me.fenvimex.ui.base.BaseActivity;
import me.fenvimex.util.FenviMexUtils;
import me.fenvimex2.R;

/**
 * The user's own profile: a name and a picture. It shows the saved name and the picture stored
 * on the server; when the server has none, the user's own contact photo is uploaded, except in
 * settings mode (extra "settings"). Tapping the picture picks another one.
 */
public class SelfProfileActivity extends BaseActivity {

    /**
     * onActivityResult matches on this code and ignores results for any other request.
     */
    static final int PICK_IMAGE_REQUEST = 1;

    Handler handler;
    EditText nameInput;
    View loadingView;
    ImageView avatarView;
    // the local picture: the own contact photo, or the one picked
    Uri avatarUri;
    Drawable avatarDrawable;
    boolean hasAvatar;
    boolean isSettingsMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_profile);
        handler = new Handler();
        isSettingsMode = getIntent().getBooleanExtra("settings", false);

        nameInput = (EditText) findViewById(R.id.nameInput);
        loadingView = findViewById(R.id.loadingView);
        avatarView = (ImageView) findViewById(R.id.avatarView);
        avatarView.setOnClickListener(new ProfileClickListener(this));

        // The user's own contact photo shows first, before either server request has answered.
        avatarUri = FenviMexUtils.getContactUri(this, AppPreferences.getInstance().getNumber());
        if (avatarUri != null) {
            avatarView.setImageURI(avatarUri);
            avatarDrawable = avatarView.getDrawable();
        }
        // This is false when no contact uri was found or when the uri gave no drawable.
        hasAvatar = avatarDrawable != null;

        View root = findViewById(R.id.profileRoot);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, root));
        findViewById(R.id.profileTitle).setOnClickListener(new DebugReportTrigger(new ReportDialogListener(this)));
        findViewById(R.id.btnDone).setOnClickListener(new SaveProfileListener(this));

        // The loading view is shown while the name and picture are being fetched.
        loadingView.setVisibility(View.VISIBLE);
        FenviMexUtils.getSelfName(new ProfileTextCallback(this));
        FenviMexUtils.getSelfAvatar(new AvatarLoadCallback(this));
    }

    void showImagePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The result goes to the activity passed in. Only when that is this activity does the
        // onActivityResult below see it.
        activity.startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_pick_picture)),
                PICK_IMAGE_REQUEST);
    }

    /**
     * Shows the picked picture and uploads it as the profile picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no uri, leaves the picture and avatarUri as they
        // were.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            avatarUri = data.getData();
            avatarView.setImageURI(avatarUri);
            avatarDrawable = avatarView.getDrawable();
            // If the picked uri cannot be decoded, there is no drawable, nothing is uploaded and
            // hasAvatar becomes false.
            hasAvatar = avatarDrawable != null;
            if (hasAvatar) {
                // The bitmap of the drawable being shown is uploaded, not the picked file.
                FenviMexUtils.uploadOwnAvatar(this, FenviMexUtils.drawableToBitmap(avatarDrawable));
            }
        }
    }
}
