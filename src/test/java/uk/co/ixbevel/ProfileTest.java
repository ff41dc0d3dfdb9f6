/*
 * Checks the Profile screen that opens from My Rota's bottom bar: the signed-in user's name and
 * email, and uploading and clearing the picture through the image chooser, with the server's
 * answer shown in txtMsg. Picture changes are seen through the shown bitmap's width, which is 96
 * for the default picture and 40 for the file the test writes.
 */
package uk.co.ixbevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import uk.co.ixbevel.core.ProfileActivity;

/** The Profile screen: name, email and picture, and uploading and clearing the picture. */
public class ProfileTest extends AppTestBase {

    @Test
    public void profileShowsUploadsAndClearsThePicture() throws Exception {
        ProfileActivity profile = openProfile();
        assertEquals("Ann Smith", text(profile, R.id.txtName));
        assertEquals("ann.smith@example.com", text(profile, R.id.txtEmail));
        waitFor(() -> pictureWidth(profile) == 96); // the stand-in's default picture

        // A 40×30 red PNG gives a width unlike the default 96, so the new picture can be told
        // apart; pixel (20, 15) lies at its centre.
        Bitmap png = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.RED);
        File file = new File(profile.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        choosePicture(profile, file);
        // The message is empty until the server answers, so any text means the upload has been
        // handled.
        waitFor(() -> !text(profile, R.id.txtMsg).isEmpty());
        assertEquals("Profile picture uploaded.", text(profile, R.id.txtMsg));
        waitFor(() -> pictureWidth(profile) == 40); // profilepic.ashx now returns the upload
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.imgProfile)).getDrawable()).getBitmap();
        assertEquals(30, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(20, 15));

        click(profile, R.id.btnClear);
        // Waits for the text to change, because it still holds the upload's message.
        waitFor(() -> !text(profile, R.id.txtMsg).equals("Profile picture uploaded."));
        assertEquals("Profile picture cleared.", text(profile, R.id.txtMsg));
        waitFor(() -> pictureWidth(profile) == 96);
    }

    @Test
    public void uploadOfAFileThatIsNoPictureShowsTheErrorInRed() throws Exception {
        ProfileActivity profile = openProfile();
        File file = new File(profile.getCacheDir(), "notes.txt");
        // A text file with a .txt name is refused by the server, and the refusal must show in the
        // failure colour.
        Files.writeString(file.toPath(), "not a picture");

        choosePicture(profile, file);
        waitFor(() -> !text(profile, R.id.txtMsg).isEmpty());

        assertEquals("The uploaded file is not a picture.", text(profile, R.id.txtMsg));
        assertEquals(profile.getResources().getColor(R.color.colorFailed), ((TextView) profile.findViewById(R.id.txtMsg)).getCurrentTextColor());
    }

    /** Signs in and taps Profile in My Rota's bottom bar. */
    private static ProfileActivity openProfile() throws Exception {
        click(signIn(), R.id.navigation_profile);
        return next(ProfileActivity.class);
    }

    /** Taps Upload and answers the image chooser with the given file. */
    private static void choosePicture(ProfileActivity profile, File file) {
        click(profile, R.id.btnUpload);
        // Upload must start a chooser that wraps ACTION_GET_CONTENT for images; the test then
        // returns RESULT_OK with a file Uri, as if the user had picked that file.
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static int pictureWidth(ProfileActivity profile) {
        ImageView image = profile.findViewById(R.id.imgProfile);
        // Returns 0 while no BitmapDrawable is set, so a wait on a width stays false until a
        // picture shows.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
    }
}
