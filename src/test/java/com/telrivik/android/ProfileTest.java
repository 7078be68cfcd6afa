/*
 * Drives the profile and competition screens of MainActivity under Robolectric against the stub
 * server, starting each case from the conference that TestSupport.startOpenConference loads. Steps
 * tap views by id through click, which idles the main looper after each tap, and then wait on
 * fragment changes, toasts or server replies with TestSupport.waitFor. Gallery and camera results
 * are fed back through the activity shadow: pickPhoto writes a JPEG and answers the pending pick
 * intent, while allowCamera makes the capture intent resolve and registers MediaScanner.
 * serverProfile and the competition Model read back what the server stored, so assertions check
 * server state as well as the screen. mMain is the one shared field, and cases that build or
 * recreate the activity reassign it so that every helper looks views up on the live instance.
 */
package com.telrivik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.competition.CompetitionCompleProfileFragment;
import com.telrivik.android.app.competition.CompetitionLogin;
import com.telrivik.android.app.competition.CompetitionQuestionFragment;
import com.telrivik.android.app.competition.CompetitionRegister;
import com.telrivik.android.app.messages.AlarmReceiver;
import com.telrivik.android.app.myprofile.MyProfileDetailsFragment;
import com.telrivik.android.app.myprofile.MyProfileFragment;
import com.telrivik.android.app.myprofile.MyProfileRegisterFragment;
import com.telrivik.android.user.User;
import com.telrivik.android.utils.api.OnDataFailureListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile and the competition, from the drawer of the open conference against the stub
 * server, then the rules they rest on: wrong credentials, the registration checks, an unanswered
 * question at Finish, a refused send, replies that come after their screen was left, a camera photo
 * taken while the screen turns and a closed contest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * The activity every helper searches for views; a case that builds a new activity or recreates
     * one must assign it here, or later lookups would hit a destroyed instance.
     */
    private MainActivity mMain;

    @Before
    public void setUp() {
        // Each case gets a fresh MainActivity from TestSupport, so no case depends on the screens
        // another one left behind.
        mMain = TestSupport.startOpenConference();
    }

    @Test
    public void remindRegisterEditPhotoLogOutAndLogIn() throws Exception {
        TestSupport.openDrawerItem(mMain, R.string.c_profile);
        assertTrue(content() instanceof MyProfileFragment);

        click(R.id.remind);
        // The latest dialog is the remind dialog that the tap above just opened.
        Dialog remind = ShadowDialog.getLatestDialog();
        ((EditText) remind.findViewById(R.id.emailAddress)).setText("max@example.org");
        remind.findViewById(R.id.buttonRemind).performClick();
        // Cancelled before the reply arrives, then sent again.
        remind.findViewById(R.id.buttonCancelRemind).performClick();
        click(R.id.remind);
        // Fetched again so that the address goes into the dialog shown by the second tap, not into
        // the cancelled one.
        remind = ShadowDialog.getLatestDialog();
        ((EditText) remind.findViewById(R.id.emailAddress)).setText("max@example.org");
        remind.findViewById(R.id.buttonRemind).performClick();
        // showedToast matches any toast shown since the last reset, so this wait passes whatever
        // else was toasted meanwhile.
        waitForToast(R.string.toast_remind_password_sent);

        type(R.id.emailAddress, "max@example.org");
        // The same address with code 9999 is refused in
        // wrongCredentialsShowTheServerTextAndLogNobodyIn, so this code is the one the stub
        // accepts.
        type(R.id.password, "2222");
        click(R.id.loginLinkedBtn);
        // Both conditions are needed because the fragment can be in the container before its view
        // exists, and text() would then get a null view.
        TestSupport.waitFor(() -> content() instanceof MyProfileDetailsFragment && content().getView() != null);
        assertEquals("Max", text(R.id.firstName));
        assertEquals("Developer at Quillsoft", text(R.id.position));
        // The token User hands out must equal the one stored in prefs, so the login wrote it
        // there.
        assertEquals(TestSupport.prefs().getString(User.PROFILE_TOKEN, ""), User.getToken(mMain));
        // Logging in schedules an alarm for AlarmReceiver, and the second log out below checks
        // that it is cancelled.
        assertNotNull(TestSupport.alarm(AlarmReceiver.class));
        // logOutFromMenu returns only once MyProfileFragment has a view, so the Register button is
        // there for the next click.
        logOutFromMenu();

        // A user registered after a log out gets a token of their own.
        click(R.id.register);
        assertTrue(content() instanceof MyProfileRegisterFragment);
        register("profile");
        TestSupport.waitFor(() -> content() instanceof MyProfileDetailsFragment);
        assertTrue(User.isLogged(mMain));

        type(R.id.firstName, "Jana");
        type(R.id.lastName, "Kovar");
        type(R.id.position, "Tester");
        click(R.id.photo);
        // Choosing the gallery starts an ACTION_PICK intent for result, which pickPhoto then
        // answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseFromGalleryBtn).performClick();
        pickPhoto();
        click(R.id.saveProfile);
        waitForToast(R.string.profile_update_success);
        // The profile update and the photo upload report in separate toasts, and both must appear;
        // their order is not checked.
        waitForToast(R.string.profile_photo_upload_success);
        // A camera shot cancelled, then a save: the chosen photo stays the one to upload.
        ShadowToast.reset();
        // Must come before takePhotoBtn: without a resolvable capture activity no result intent is
        // started and the next line would find none.
        allowCamera();
        click(R.id.photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhotoBtn).performClick();
        // RESULT_CANCELED with null data stands for the user backing out of the camera app.
        shadowOf(mMain).receiveResult(shadowOf(mMain).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(R.id.saveProfile);
        waitForToast(R.string.profile_update_success);
        // The profile is read back from the server by the stored PROFILE_ID, so the assertions
        // check what was saved, not what the form shows.
        JSONObject saved = serverProfile(TestSupport.prefs().getString(User.PROFILE_ID, ""));
        assertEquals("Jana Kovar Tester", saved.getString("firstname") + " " + saved.getString("lastname") + " " + saved.getString("headline"));
        // An avatar path in image_url shows the gallery photo uploaded earlier is still the
        // profile photo after the cancelled shot.
        assertTrue(saved.getString("image_url").contains("/files/avatars/"));
        assertFalse(ShadowToast.showedToast(mMain.getString(R.string.profile_photo_upload_failed)));

        // Kept so that assertNotSame below can require logging out to install a new drawer adapter
        // rather than reuse this one.
        ListAdapter drawer = ((ListView) mMain.findViewById(R.id.drawerList)).getAdapter();
        logOutFromMenu();
        assertNull(TestSupport.alarm(AlarmReceiver.class));
        assertNotSame(drawer, ((ListView) mMain.findViewById(R.id.drawerList)).getAdapter());
        assertEquals("", TestSupport.prefs().getString(User.PROFILE_ID, ""));
    }

    @Test
    public void registerToTakePartAnswerEveryQuestionAndSend() throws Exception {
        TestSupport.openDrawerItem(mMain, R.string.c_competition);
        // The join container turns visible once the contest details are on screen, so the title
        // can be read.
        TestSupport.waitFor(() -> mMain.findViewById(R.id.joinContainer).getVisibility() == View.VISIBLE);
        assertEquals("Summit photo contest", text(R.id.competitionTitle));
        click(R.id.competitionBtn);
        assertTrue(content() instanceof CompetitionLogin);
        assertEquals(mMain.getString(R.string.c_competition_linked), text(R.id.loginLinkedBtn));

        click(R.id.register);
        assertTrue(content() instanceof CompetitionRegister);
        register("contest");
        // A freshly registered user is asked to complete the profile before any question is shown.
        TestSupport.waitFor(() -> content() instanceof CompetitionCompleProfileFragment);
        type(R.id.firstName, "Ola");
        type(R.id.lastName, "Berg");
        click(R.id.saveProfile);
        TestSupport.waitFor(() -> content() instanceof CompetitionQuestionFragment && content().getView() != null);

        assertEquals("Which track did you visit most?", text(R.id.competitionQuestion));
        // The second question answered before the first.
        click(R.id.buttonNext);
        answer(1);
        click(R.id.buttonPrev);
        answer(0);
        click(R.id.buttonNext);
        click(R.id.buttonNext);
        assertEquals("3 / 3", text(R.id.questionCounter));
        click(R.id.buttonGetPicture);
        pickPhoto();
        click(R.id.buttonFinish);
        // With every question answered and a photo chosen, Finish reveals Send; the unanswered
        // case below keeps it hidden.
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.buttonSend).getVisibility());
        click(R.id.buttonSend);
        // The summary text comes from the server's reply and the progress view goes away when
        // sending ends, so both together mark a completed send.
        TestSupport.waitFor(() -> "Winners are announced at the closing words.".equals(text(R.id.competitionSummary))
                && mMain.findViewById(R.id.sendingProgress).getVisibility() == View.GONE);

        // A one-element array lets the lambda store the reply; waitFor polls until it is set.
        final String[] reply = new String[1];
        // The competition Model is fully qualified because the profile Model of the same simple
        // name is also used in this class.
        new com.telrivik.android.app.competition.Model(mMain).hasUserAnswered(data -> reply[0] = data, failOnError());
        TestSupport.waitFor(() -> reply[0] != null);
        assertTrue(new JSONObject(reply[0]).getBoolean("has_user_answered"));
    }

    @Test
    public void wrongCredentialsShowTheServerTextAndLogNobodyIn() {
        TestSupport.openDrawerItem(mMain, R.string.c_profile);
        type(R.id.emailAddress, "max@example.org");
        type(R.id.password, "9999");
        click(R.id.loginLinkedBtn);
        TestSupport.waitFor(() -> "Wrong activation code.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(User.isLogged(mMain));
        assertTrue(content() instanceof MyProfileFragment);
    }

    @Test
    public void registrationNeedsThePolicyTickAndMatchingCodes() {
        TestSupport.openDrawerItem(mMain, R.string.c_profile);
        click(R.id.register);
        type(R.id.emailAddress, "nobody@example.org");
        type(R.id.password, "1234");
        type(R.id.passwordRecap, "1235");
        assertFalse(mMain.findViewById(R.id.register).isEnabled());

        click(R.id.policy);
        assertTrue(mMain.findViewById(R.id.register).isEnabled());
        click(R.id.register);
        waitForToast(R.string.error_toast_password_incorrect);
        assertFalse(User.isLogged(mMain));
        assertTrue(content() instanceof MyProfileRegisterFragment);
    }

    @Test
    public void logInToTakePartThenFinishWithAnUnansweredQuestion() throws Exception {
        TestSupport.openDrawerItem(mMain, R.string.c_competition);
        TestSupport.waitFor(() -> mMain.findViewById(R.id.joinContainer).getVisibility() == View.VISIBLE);
        click(R.id.competitionBtn);
        type(R.id.emailAddress, "max@example.org");
        type(R.id.password, "2222");
        click(R.id.loginLinkedBtn);
        TestSupport.waitFor(() -> content() instanceof CompetitionQuestionFragment && content().getView() != null);
        answer(0);
        click(R.id.buttonNext);
        click(R.id.buttonNext);
        // The second question was skipped, so Finish shows the c_competition_null toast, keeps
        // Send hidden and stays on the third question.
        click(R.id.buttonFinish);
        waitForToast(R.string.c_competition_null);
        assertEquals(View.GONE, mMain.findViewById(R.id.buttonSend).getVisibility());
        assertEquals("3 / 3", text(R.id.questionCounter));

        // The chosen photo is gone by Send: the server refuses it, and Send is offered again.
        click(R.id.buttonPrev);
        answer(1);
        click(R.id.buttonNext);
        click(R.id.buttonGetPicture);
        // pickPhoto returns the picked file; deleting it after the pick leaves the screen holding
        // a path with no file behind it by Send.
        assertTrue(pickPhoto().delete());
        click(R.id.buttonFinish);
        click(R.id.buttonSend);
        waitForToast(R.string.c_competition_send_failed);
        assertEquals(View.GONE, mMain.findViewById(R.id.sendingProgress).getVisibility());
        // After the refusal the progress view is hidden and Send is shown again, so the user can
        // retry.
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.buttonSend).getVisibility());
    }

    @Test
    public void repliesThatComeAfterTheirScreenWasLeftAreDropped() throws Exception {
        // A unique address and code log a new user in before any drawer tap, so the profile item
        // opens the details screen.
        TestSupport.loginUser("late." + System.nanoTime() + "@example.org", "5555");
        // Profile tapped as the contest screen opens: the contest reply comes after it was left.
        TestSupport.tapDrawerItem(mMain, R.string.c_competition);
        TestSupport.openDrawerItem(mMain, R.string.c_profile);
        TestSupport.waitFor(() -> content() instanceof MyProfileDetailsFragment && content().getView() != null);
        // Save tapped as the contest screen replaces the profile: the update and upload replies come after.
        type(R.id.firstName, "Lena");
        type(R.id.lastName, "Berg");
        click(R.id.photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseFromGalleryBtn).performClick();
        pickPhoto();
        // The contest tap again starts replacing the profile screen before Save runs.
        TestSupport.tapDrawerItem(mMain, R.string.c_competition);
        // The method reference binds the saveProfile view now, so the posted click reaches this
        // view 100 ms later even while its fragment is being replaced.
        new Handler(Looper.getMainLooper()).postDelayed(mMain.findViewById(R.id.saveProfile)::performClick, 100);
        // Idling 200 ms runs the posted click; the update and upload requests are then answered
        // after their screen was left.
        TestSupport.idle(200);
        TestSupport.waitFor(() -> mMain.findViewById(R.id.joinContainer).getVisibility() == View.VISIBLE);
        // The profile on the server shows both requests went out, and reaching this point shows
        // the late replies were dropped without failing.
        JSONObject saved = serverProfile(TestSupport.prefs().getString(User.PROFILE_ID, ""));
        assertEquals("Lena", saved.getString("firstname"));
        assertTrue(saved.getString("image_url").contains("/files/avatars/"));
    }

    @Test
    public void cameraPhotoTakenWhileTheScreenTurnsIsSent() throws Exception {
        TestSupport.loginUser("camera." + System.nanoTime() + "@example.org", "5555");
        // A controller of its own is built so that recreate() can be called later; mMain is
        // switched to that activity.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = screen.get();
        allowCamera();
        TestSupport.openDrawerItem(mMain, R.string.c_competition);
        TestSupport.waitFor(() -> mMain.findViewById(R.id.joinContainer).getVisibility() == View.VISIBLE);
        click(R.id.competitionBtn);
        TestSupport.waitFor(() -> content() instanceof CompetitionQuestionFragment && content().getView() != null);
        answer(0);
        click(R.id.buttonNext);
        answer(1);
        click(R.id.buttonNext);
        click(R.id.buttonTakePicture);
        // Kept because its EXTRA_OUTPUT gives the file the camera must write and its requestCode
        // is needed to deliver the result.
        ShadowActivity.IntentForResult shot = shadowOf(mMain).getNextStartedActivityForResult();
        // recreate() destroys the activity and builds a new one, as turning the screen does; mMain
        // must follow it.
        mMain = screen.recreate().get();
        // The JPEG is written only after recreation, as a camera app would write its output while
        // the screen was away.
        jpeg(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // Null data matches a camera that writes to EXTRA_OUTPUT, so the later send succeeds only
        // if the recreated screen still knows the output file.
        shadowOf(mMain).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        TestSupport.idle(100);
        click(R.id.buttonFinish);
        click(R.id.buttonSend);
        TestSupport.waitFor(() -> "Winners are announced at the closing words.".equals(text(R.id.competitionSummary))
                && mMain.findViewById(R.id.sendingProgress).getVisibility() == View.GONE);
    }

    @Test
    public void closedContestShowsOnlyTheClosedText() {
        // Prefs are cleared first so that nothing stored for the open conference carries over into
        // the closed one.
        TestSupport.prefs().edit().clear().commit();
        TestSupport.loadConference("CLOSED2026", "anna@example.org", "1111");
        // Built after the load so the activity reads the closed conference.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.openDrawerItem(mMain, R.string.c_competition);
        TestSupport.waitFor(() -> content() instanceof CompetitionQuestionFragment && content().getView() != null);
        assertEquals("The partner quiz is closed.", text(R.id.competitionSummary));
        // A closed contest hides both the question navigation and the answer group, leaving only
        // the summary text.
        assertEquals(View.GONE, mMain.findViewById(R.id.quizNaviLL).getVisibility());
        assertEquals(View.GONE, mMain.findViewById(R.id.competitionAnswers).getVisibility());
    }

    /** Fills the registration form with a new e-mail address, ticks the policy and registers. */
    private void register(String name) {
        // The nanoTime suffix gives an address no earlier run has registered.
        type(R.id.emailAddress, name + "." + System.nanoTime() + "@example.org");
        type(R.id.password, "7777");
        type(R.id.passwordRecap, "7777");
        // The policy box is ticked once, because a click toggles it and the form starts unticked.
        click(R.id.policy);
        click(R.id.register);
    }

    /** Answers the gallery intent just started with a real JPEG file, and returns that file. */
    private File pickPhoto() throws Exception {
        // A unique name in the cache dir keeps picks apart, and the file is written before the
        // result points at it.
        File file = jpeg(new File(mMain.getCacheDir(), "pick" + System.nanoTime() + ".jpg"));
        Intent pick = shadowOf(mMain).getNextStartedActivityForResult().intent;
        // Checks that the pending activity is the gallery pick, so a wrong intent fails here
        // instead of in a later assertion.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(mMain).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Idling lets the screen handle the picked file before the next step.
        TestSupport.idle(100);
        return file;
    }

    /** Writes a small JPEG to that file, as the gallery or the camera app would have. */
    private static File jpeg(File file) throws Exception {
        // Creates missing parent directories, since a camera output path may point into one that
        // does not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 JPEG output gives a readable image file; the colour and size carry no
            // meaning for the tests.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Lets the camera intent resolve, as on a device with a camera app and a media scanner. */
    private void allowCamera() {
        // A ResolveInfo with a package and class name is enough for the shadow package manager to
        // resolve the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(mMain.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registers MediaScanner under MediaStore.AUTHORITY so calls to the media store reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The media scanner that the system asks about a camera's output file; it keeps the file's URI. */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private void logOutFromMenu() {
        // The log-out menu item asks for confirmation, and the positive button of the latest alert
        // dialog confirms it.
        shadowOf(mMain).clickMenuItem(R.id.logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the profile login screen with its view, the state callers rely on for their
        // next click.
        TestSupport.waitFor(() -> content() instanceof MyProfileFragment && content().getView() != null);
        assertFalse(User.isLogged(mMain));
    }

    private JSONObject serverProfile(String idUser) throws Exception {
        final String[] reply = new String[1];
        // Uses the stored token with the profile Model; any failure callback fails the test
        // through failOnError.
        new com.telrivik.android.app.myprofile.Model(mMain).getUserProfile(idUser, User.getToken(mMain), data -> reply[0] = data, failOnError());
        TestSupport.waitFor(() -> reply[0] != null);
        return new JSONObject(reply[0]);
    }

    /**
     * Index is the child position in the answer RadioGroup; clicking a radio button checks it.
     */
    private void answer(int index) {
        ((RadioGroup) mMain.findViewById(R.id.competitionAnswers)).getChildAt(index).performClick();
    }

    private static OnDataFailureListener failOnError() {
        return error -> fail("request failed");
    }

    private Fragment content() {
        return mMain.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    /**
     * Idling 100 ms after the tap lets posted work run, so the next step sees its effect.
     */
    private void click(int id) {
        mMain.findViewById(id).performClick();
        TestSupport.idle(100);
    }

    /**
     * Only sets the text, with no idle, for fields whose next use is a later click.
     */
    private void type(int id, String text) {
        ((EditText) mMain.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }


    /**
     * Unlike the wait in ScheduleTest this one does not reset the toasts, so a toast shown earlier
     * in the case also satisfies it.
     */
    private static void waitForToast(final int text) {
        TestSupport.waitFor(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(text)));
    }
}
