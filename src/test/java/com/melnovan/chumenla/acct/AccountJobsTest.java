/*
 * Drives the app's account screens end to end under Robolectric, against a backend that is started
 * once for the class and that the tests also query directly through ServerApi and TestSupport.
 * Each test that makes an account uses its own 134 phone number, so the accounts do not collide on
 * the shared backend. The helpers build an activity from an intent, take the intent it starts
 * next, type into fields, click views and read the latest toast. The hand-off between two screens
 * is replayed by opening the next screen with the captured intent, or by feeding a result back
 * with receiveResult. Outcomes are checked in three places: the views, the "userinfo"
 * SharedPreferences and the backend's own answers.
 */
package com.melnovan.chumenla.acct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.TestSupport;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cactivity.*;
import com.melnovan.chumenla.capplication.AppPaths;
import com.melnovan.chumenla.capplication.SettingKeys;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cbean.VIPTypeCInfo;
import com.melnovan.chumenla.cservice.VersionCService;

/** The account jobs of inv-A from their start, against the backend replacement. Phones 134xxxxxxxx. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AccountJobsTest {

    /**
     * Runs once before any test, so every test in the class shares the same backend and the
     * accounts stored on it.
     */
    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    /**
     * This Robolectric application is the context for intents, preferences, permissions and system
     * services throughout the class.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start and resume, so views are laid out and
     * clickable when it returns. A null intent becomes a plain explicit intent for the screen.
     * Passing an intent captured from another screen lets a test follow that screen's navigation
     * with its extras intact.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app(), screen) : intent).setup().get();
    }

    /**
     * Each call consumes one recorded start, so a second call after the same click sees the
     * following start. It returns null when nothing was started, and the web bridge test depends
     * on that.
     */
    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Only works for ids that are EditText views; any other view type throws a ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Also reads Button labels and toolbar titles, since Button is a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Only the most recent toast is kept, so a test must read it before the next toast appears, or
     * reset it, as the VIP test does between its two payments.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Clicks the positive button of whichever dialog was shown last. The click only posts the
     * follow-up work, so the main looper is idled to let it run before the test checks its
     * effects.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The app keeps the signed-in user's fields here (UserID, Sex, PhoneNum, NickName,
     * setting_tuodan). Reading an int with default 0 means "no user stored" in the logout checks.
     */
    private static SharedPreferences userinfo() {
        return app().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    @Test
    public void loginChecksItsFieldsRefusesAWrongPasswordAndOpensTheMainTabs() throws Exception {
        // The account is made on the backend first, so that only the login screen's own behaviour
        // is under test.
        UserCInfo user = TestSupport.register("13400000001", "secret1", "acct-login");
        LoginOrRegisterCActivity chooser = open(LoginOrRegisterCActivity.class, null);
        click(chooser, R.id.btn_login);
        LoginCActivity login = open(LoginCActivity.class, next(chooser));
        // The first empty submit is rejected for the missing account. The second, with a phone
        // number but no password, is rejected for the password, which shows that the fields are
        // checked in this order.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.input_account), toast());
        type(login, R.id.et_phonenum, "13400000001");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_pwd), toast());
        type(login, R.id.et_pwd, "secret2");
        click(login, R.id.btn_login);
        // The login goes to the backend, so the toast and the finishing state are only checked
        // after settle has run.
        TestSupport.settle(1000);
        assertEquals("手机号或密码错误", toast());
        assertFalse(login.isFinishing());
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.btn_login);
        TestSupport.settle(1000);
        // A successful login finishes both the login screen and the chooser that opened it, so
        // Back does not return to either.
        assertTrue(login.isFinishing() && chooser.isFinishing());
        assertEquals(MainTabCActivity.class.getName(), next(login).getComponent().getClassName());
        // After login both the stored UserID and the chat session's current user name match the
        // backend's id for this account.
        assertEquals(user.getUserID(), userinfo().getInt("UserID", 0));
        assertEquals("" + user.getUserID(), EMChatManager.getInstance().getCurrentUser());

        // Writes a 1600×1200 JPEG into the app's image directory, so the post picker below has a
        // large landscape picture to attach.
        File wide = new File(AppPaths.IMAGE_DIR, "acct-wide.jpg");
        try (FileOutputStream out = new FileOutputStream(wide)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The post screen's photo choice needs the storage read permission. Without the grant the
        // picker's intent would not be started and next(post) would come back empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A Show_type of 0 opens the post editor in the mode that accepts picked pictures.
        AddDynamicCActivity post = open(AddDynamicCActivity.class, new Intent(app(), AddDynamicCActivity.class).putExtra("Show_type", 0));
        TestSupport.settle(1000);
        android.widget.AdapterView<?> pics = (android.widget.AdapterView<?>) post.findViewById(R.id.hlv_dynamic_pics);
        // Tapping the first cell of the picture strip opens a popup, and its ll_photo entry starts
        // the picker whose intent is answered on the next lines.
        pics.performItemClick(pics.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_photo).performClick();
        ArrayList<com.melnovan.chumenla.cbean.PicCInfo> chosen = new ArrayList<>();
        chosen.add(new com.melnovan.chumenla.cbean.PicCInfo(wide.getPath(), 1));
        // Here the picker result carries the picture as a list of PicCInfo under "Images". The
        // avatar flow below passes a single path string under the same key instead.
        shadowOf(post).receiveResult(next(post), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("Images", chosen));
        click(post, R.id.toolbar_tv_right);
        TestSupport.settle(2000);
        String pic = ServerApi.getTopicListPerson(user.getUserID(), user.getUserID(), 0, 0).getListInfo().get(0).getPics()[0];
        // The stored file name is what follows "/files/" in the returned picture URL; that marker
        // is 7 characters long, so the offset of +7 skips it. For example ".../files/p1.jpg" gives
        // "p1.jpg" inside uploadDir.
        File uploaded = new File(uploadDir(), pic.substring(pic.lastIndexOf("/files/") + 7));
        // The upload is checked after it is stored: the 1600-pixel-wide source must come out 720
        // pixels wide on the backend.
        assertEquals(720, android.graphics.BitmapFactory.decodeFile(uploaded.getPath()).getWidth());
    }

    @Test
    public void forgotPasswordResetsItWithTheSmsCode() throws Exception {
        TestSupport.register("13400000003", "secret3", "acct-forget");
        LoginCActivity login = open(LoginCActivity.class, null);
        click(login, R.id.tv_forget_pwd);
        ForgetPwdCActivity forget = open(ForgetPwdCActivity.class, next(login));
        type(forget, R.id.et_phonenum, "13400000003");
        click(forget, R.id.btn_get_code);
        TestSupport.settle(1000);
        // Once a code has been requested, the get-code button stays disabled, which prevents a
        // second request during the wait.
        assertFalse(forget.findViewById(R.id.btn_get_code).isEnabled());
        click(forget, R.id.btn_submit);
        assertEquals(forget.getString(R.string.input_code), toast());
        // The test reads the SMS code from the backend itself instead of an SMS. Here the second
        // argument is 1, while registration and phone binding pass 0.
        type(forget, R.id.et_code, ServerApi.sendMobileCode("13400000003", 1).getInfo());
        type(forget, R.id.et_pwd, "renewed3");
        type(forget, R.id.et_con_pwd, "renewed3");
        click(forget, R.id.btn_submit);
        TestSupport.settle(1000);
        assertEquals("密码已重置", toast());
        assertTrue(forget.isFinishing());
        // resultCode above zero means the backend accepted the login. The new password must work
        // and the old one must be refused.
        assertTrue(ServerApi.login(app(), "13400000003", "renewed3").resultCode > 0);
        assertTrue(ServerApi.login(app(), "13400000003", "secret3").resultCode <= 0);
    }

    @Test
    public void registerInFourStepsWithAnAvatarUpload() throws Exception {
        LoginOrRegisterCActivity chooser = open(LoginOrRegisterCActivity.class, null);
        click(chooser, R.id.btn_register);
        RegisterCActivity1 step1 = open(RegisterCActivity1.class, next(chooser));
        // The first press, with no phone number, is turned away with a toast before any request is
        // sent.
        click(step1, R.id.btn_get_code);
        assertEquals(step1.getString(R.string.input_phonenum), toast());
        type(step1, R.id.et_phonenum, "13400000002");
        click(step1, R.id.btn_get_code);
        TestSupport.settle(1000);
        // The step after the phone number opens RegisterCActivity3 directly, so this flow has no
        // RegisterCActivity2 screen.
        RegisterCActivity3 step3 = open(RegisterCActivity3.class, next(step1));
        type(step3, R.id.et_code, ServerApi.sendMobileCode("13400000002", 0).getInfo());
        type(step3, R.id.et_pwd, "secret2");
        type(step3, R.id.et_con_pwd, "secret2");
        click(step3, R.id.btn_submit);
        TestSupport.settle(1000);
        RegisterCActivity4 step4 = open(RegisterCActivity4.class, next(step3));
        // Submitting step 4 with nothing filled in asks first for the avatar. Nickname and sex are
        // only asked for after that, as the later toasts show.
        click(step4, R.id.btn_submit);
        assertEquals(step4.getString(R.string.set_head), toast());

        File picture = new File(AppPaths.IMAGE_DIR, "acct-avatar.jpg");
        // An 80×60 solid red bitmap is enough to prove that a non-empty avatar file reaches the
        // backend.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(step4, R.id.rl_head);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_photo).performClick();
        // The avatar is chosen in two hand-offs: first the album grid, then a crop screen. Each is
        // started for a result, and the test answers each one in turn.
        IntentForResult album = shadowOf(step4).getNextStartedActivityForResult();
        assertEquals(AlbumImageCGridActivity.class.getName(), album.intent.getComponent().getClassName());
        shadowOf(step4).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("Images", picture.getPath()));
        IntentForResult crop = shadowOf(step4).getNextStartedActivityForResult();
        // The crop screen runs for real on the intent step 4 built. Its confirm button must set
        // RESULT_OK, and its result intent is passed back to step 4 unchanged.
        ImageFilterCropCActivity cropper = open(ImageFilterCropCActivity.class, crop.intent);
        click(cropper, R.id.toolbar_tv_right);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(step4).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The avatar upload after the crop result goes to the backend, so settle runs before the
        // nickname is entered.
        TestSupport.settle(2000);

        type(step4, R.id.et_nickname, "acct-new");
        click(step4, R.id.btn_submit);
        assertEquals(step4.getString(R.string.set_sex), toast());
        click(step4, R.id.rl_female_checked);
        click(step4, R.id.btn_submit);
        TestSupport.settle(1000);
        assertEquals(MainTabCActivity.class.getName(), next(step4).getComponent().getClassName());
        assertTrue(step4.isFinishing() && chooser.isFinishing());
        int userId = userinfo().getInt("UserID", 0);
        String face = ServerApi.getUserInfo(userId, "" + userId, 0).getInfo().getFace();
        // The face URL is turned into a file name the same way as the post picture above. The
        // assertion message is the URL, so a failure shows which file was looked for.
        assertTrue(face, new File(uploadDir(), face.substring(face.lastIndexOf("/files/") + 7)).length() > 0);
        // Choosing rl_female_checked is expected to store Sex as 2 in the user preferences.
        assertEquals(2, userinfo().getInt("Sex", 0));
        assertTrue(ServerApi.login(app(), "13400000002", "secret2").resultCode > 0);
    }

    @Test
    public void passwordIsSetThenChangedFromTheSettings() throws Exception {
        // signIn stores a user whose password the settings screen is told, through the extras,
        // whether to treat as set.
        TestSupport.signIn(app(), "13400000004", "acct-pwd");
        MainTabCActivity main = open(MainTabCActivity.class, null);
        // With AccountIsPWD 1 the settings row reads as "set password", and the editor it opens
        // disables the old-password field.
        SettingCActivity settings = open(SettingCActivity.class, new Intent(app(), SettingCActivity.class).putExtra("AccountIsPWD", 1));
        assertEquals(settings.getString(R.string.set_pwd), text(settings, R.id.tv_edit_pwd));
        click(settings, R.id.rl_edit_pwd);
        EditPwdCActivity set = open(EditPwdCActivity.class, next(settings));
        assertFalse(set.findViewById(R.id.et_old_pwd).isEnabled());
        type(set, R.id.et_new_pwd, "newpass1");
        // Mismatched new and confirm values are caught on the device, with no request sent.
        type(set, R.id.et_con_pwd, "newpass2");
        click(set, R.id.btn_submit);
        assertEquals(set.getString(R.string.pwd_not_same), toast());
        type(set, R.id.et_con_pwd, "newpass1");
        click(set, R.id.btn_submit);
        TestSupport.settle(1000);
        // Setting a password logs the user out: the editor and the main tabs finish, and the
        // chooser screen is started.
        assertTrue(set.isFinishing() && main.isFinishing());
        assertEquals(LoginOrRegisterCActivity.class.getName(), next(set).getComponent().getClassName());
        assertTrue(ServerApi.login(app(), "13400000004", "newpass1").resultCode > 0);

        // With AccountIsPWD 0 the editor needs the old password: an empty submit is refused, and a
        // wrong old password is refused by the backend.
        EditPwdCActivity change = open(EditPwdCActivity.class, new Intent(app(), EditPwdCActivity.class).putExtra("AccountIsPWD", 0));
        click(change, R.id.btn_submit);
        assertEquals(change.getString(R.string.input_old_pwd), toast());
        type(change, R.id.et_old_pwd, "wrongold");
        type(change, R.id.et_new_pwd, "newpass2");
        type(change, R.id.et_con_pwd, "newpass2");
        click(change, R.id.btn_submit);
        TestSupport.settle(1000);
        assertEquals("原密码错误", toast());
        type(change, R.id.et_old_pwd, "newpass1");
        click(change, R.id.btn_submit);
        // Only the second submit, now with the correct old password, finishes the editor and
        // changes the password to newpass2.
        TestSupport.settle(1000);
        assertTrue(change.isFinishing());
        assertTrue(ServerApi.login(app(), "13400000004", "newpass2").resultCode > 0);
    }

    @Test
    public void phoneIsBoundWithTheCodeCountdown() throws Exception {
        TestSupport.signIn(app(), "13400000005", "acct-phone");
        // AccountIsPhone 1 makes the row offer binding a phone, and the label changes to "change
        // phone number" once the bind result comes back.
        SettingCActivity settings = open(SettingCActivity.class, new Intent(app(), SettingCActivity.class).putExtra("AccountIsPhone", 1));
        assertEquals(settings.getString(R.string.bind_phonenum), text(settings, R.id.tv_change_phonenum));
        click(settings, R.id.rl_change_phonenum);
        IntentForResult bind = shadowOf(settings).getNextStartedActivityForResult();
        ChangeCPhoneNumActivity phone = open(ChangeCPhoneNumActivity.class, bind.intent);
        assertEquals(phone.getString(R.string.bind_phonenum), text(phone, R.id.toolbar_title));
        click(phone, R.id.btn_get_code);
        assertEquals(phone.getString(R.string.input_phonenum), toast());
        // The number is typed with spaces, yet the stored PhoneNum below is the 11 digits without
        // them, so the screen strips spaces before using the number.
        type(phone, R.id.et_phonenum, "134 0000 0006");
        click(phone, R.id.btn_get_code);
        TestSupport.settle(1000);
        Button getCode = (Button) phone.findViewById(R.id.btn_get_code);
        // The button shows get_code followed by the seconds left, starting at (60), and stays
        // disabled during the countdown.
        assertEquals(phone.getString(R.string.get_code) + "(60)", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // Advancing the main looper by 61 seconds, one more than the 60 shown, lets the countdown
        // end, which restores the plain label and re-enables the button.
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(phone.getString(R.string.get_code), getCode.getText().toString());
        assertTrue(getCode.isEnabled());
        type(phone, R.id.et_code, ServerApi.sendMobileCode("13400000006", 0).getInfo());
        click(phone, R.id.btn_change_phonenum);
        TestSupport.settle(1000);
        assertTrue(phone.isFinishing());
        assertEquals("13400000006", userinfo().getString("PhoneNum", ""));
        // The phone screen's result code is passed back to settings, and that result is what
        // refreshes the row label.
        shadowOf(settings).receiveResult(bind.intent, shadowOf(phone).getResultCode(), null);
        assertEquals(settings.getString(R.string.change_phonenum), text(settings, R.id.tv_change_phonenum));
        // The login uses the new number with the password "secret" plus the original number, which
        // the test expects signIn to have set. The account itself has kept its password; only its
        // number changed.
        assertTrue(ServerApi.login(app(), "13400000006", "secret13400000005").resultCode > 0);
    }

    @Test
    public void settingsStoreSwitchesClearTheCacheAndLogOut() throws Exception {
        TestSupport.signIn(app(), "13400000007", "acct-settings");
        MainTabCActivity main = open(MainTabCActivity.class, null);
        SettingCActivity settings = open(SettingCActivity.class, null);
        // The switches are stored in their own preferences file, separate from "userinfo".
        SharedPreferences stored = app().getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE);
        // rl_sound is clicked twice so that sound is back on. The following new-message switch
        // must then turn notification, sound and vibrate off together.
        click(settings, R.id.rl_sound);
        assertFalse(stored.getBoolean(SettingKeys.KEY_SOUND, true));
        click(settings, R.id.rl_sound);
        click(settings, R.id.rl_newmsg);
        assertFalse(stored.getBoolean(SettingKeys.KEY_NOTIFICATION, true));
        assertFalse(stored.getBoolean(SettingKeys.KEY_SOUND, true));
        assertFalse(stored.getBoolean(SettingKeys.KEY_VIBRATE, true));
        // rl_tuodan asks for confirmation first. The stored flag is only set to 1 after the
        // dialog's positive button and the backend round trip.
        click(settings, R.id.rl_tuodan);
        confirmDialog();
        TestSupport.settle(1000);
        assertEquals(1, userinfo().getInt("setting_tuodan", 0));

        // One file is placed in the context cache directory and one in AppPaths.CACHE_PATH,
        // because clearing the cache must empty both locations.
        File cached = new File(app().getCacheDir(), "acct-cached");
        File picture = new File(AppPaths.CACHE_PATH, "acct-cached.jpg");
        assertTrue(cached.createNewFile() && picture.createNewFile());
        click(settings, R.id.rl_clear_cache);
        TestSupport.settle(1000);
        assertEquals("清除完成", toast());
        assertFalse(cached.getPath(), cached.exists());
        assertFalse(picture.getPath(), picture.exists());

        // Logging out also goes through a confirmation dialog. After it the stored UserID falls
        // back to 0 and the chat session has no current user.
        click(settings, R.id.btn_out);
        confirmDialog();
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertEquals(LoginOrRegisterCActivity.class.getName(), next(settings).getComponent().getClassName());
        assertEquals(0, userinfo().getInt("UserID", 0));
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void adviceIsSent() throws Exception {
        UserCInfo me = TestSupport.signIn(app(), "13400000008", "acct-advice");
        SettingCActivity settings = open(SettingCActivity.class, null);
        click(settings, R.id.rl_contact_us);
        AdviceCActivity advice = open(AdviceCActivity.class, next(settings));
        // An empty submit is refused with the advice_content prompt, so some text is required.
        click(advice, R.id.btn_submit);
        assertEquals(advice.getString(R.string.advice_content), toast());
        type(advice, R.id.ad_content, "希望增加夜间模式");
        type(advice, R.id.et_contact, "13400000008");
        click(advice, R.id.btn_submit);
        TestSupport.settle(1000);
        assertEquals("提交成功", toast());
        assertTrue(advice.isFinishing());
        // The backend records each feedback it receives. The last record must belong to this test
        // and is compared as exact JSON text, so both field order and values matter.
        List<com.alibaba.fastjson.JSONObject> kept = TestSupport.backend().feedback();
        assertEquals("{\"Kind\":\"advice\",\"UserID\":" + me.getUserID() + ",\"PersonID\":200,\"Content\":\"希望增加夜间模式\",\"Tel\":\"13400000008\"}",
                kept.get(kept.size() - 1).toJSONString());
    }

    @Test
    public void mainTabsOpenWithTheStoredUser() throws Exception {
        UserCInfo me = TestSupport.signIn(app(), "13400000009", "acct-main");
        EMChatManager.getInstance().logout();
        MainTabCActivity main = open(MainTabCActivity.class, null);
        // The tab host must hold all four tags.
        for (String tag : new String[] { "dynamic", "nearby", "conversation", "me" }) {
            assertNotNull(tag, shadowOf(main.getTabHost()).getSpecByTag(tag));
        }
        assertEquals("" + me.getUserID(), EMChatManager.getInstance().getCurrentUser());
        // Each tab's activity is also opened on its own, and must still be running after settle.
        // For the "me" tab, the nickname view must also contain this account's name.
        for (Class<? extends Activity> tab : Arrays.asList(ShowDynamicCFragmentActivity.class, NearbyCActivity.class,
                ConversationCActivity.class, MyInfoCActivity.class)) {
            Activity screen = open(tab, null);
            TestSupport.settle(500);
            assertFalse(tab.getName(), screen.isFinishing());
            if (screen instanceof MyInfoCActivity) {
                assertTrue(text(screen, R.id.tv_nickname).contains("acct-main"));
            }
        }
    }

    @Test
    public void webViewLoadsAPageAndItsBridgeOpensAProfile() throws Exception {
        TestSupport.signIn(app(), "13400000010", "acct-web");
        UserCInfo peer = TestSupport.register("13400000011", "secret11", "acct-web-peer");
        // A one-link page is written to the upload directory. The test expects the backend to
        // serve it under files/, and its link calls the bridge object the web screen registers.
        Files.write(new File(uploadDir(), "acct-page.html").toPath(),
                "<html><title>acct</title><a onclick=\"TDYYWebView.TDYYUserInfo('1')\">me</a></html>".getBytes("UTF-8"));
        // startBackend is called again only to get the base URL, which ends with a slash because
        // "files/" is appended directly.
        String url = TestSupport.startBackend() + "files/acct-page.html";
        WebViewCActivity web = open(WebViewCActivity.class, new Intent(app(), WebViewCActivity.class).putExtra("Url", url));
        TestSupport.settle(1000);
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        click(web, R.id.toolbar_iv_right);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_share).performClick();
        // The share entry starts a chooser, and the real share intent is inside it as
        // EXTRA_INTENT. Its text repeats the page URL, separated by a space.
        Intent share = next(web).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url + " " + url, share.getStringExtra(Intent.EXTRA_TEXT));
        Object bridge = shadowOf(view).getJavascriptInterface("TDYYWebView");
        // getMethod finds the public bridge method. setAccessible still lets invoke call it when
        // the bridge's class itself is not public.
        Method userInfo = bridge.getClass().getMethod("TDYYUserInfo", String.class);
        userInfo.setAccessible(true);
        // A non-numeric id must not start anything, so next returns null. A real user id opens
        // that user's profile with PersonID set.
        userInfo.invoke(bridge, "abc");
        assertNull(next(web));
        userInfo.invoke(bridge, "" + peer.getUserID());
        Intent profile = next(web);
        assertEquals(UserInfoCActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(peer.getUserID(), profile.getIntExtra("PersonID", 0));

        Method topicAdd = bridge.getClass().getMethod("TDYYTopicAdd");
        topicAdd.setAccessible(true);
        // The bridge method is run on a separate thread, like a WebView calls JavaScript
        // interfaces. A one-element array carries any exception out of the lambda, since the
        // lambda cannot assign a local variable.
        Throwable[] thrown = new Throwable[1];
        Thread js = new Thread(() -> {
            try {
                topicAdd.invoke(bridge);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        js.start();
        js.join();
        // Idling the main looper after join runs whatever the bridge posted to the UI thread,
        // which here is the popup that ll_dynamic_pic is read from.
        ShadowLooper.idleMainLooper();
        assertNull(thrown[0]);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_dynamic_pic).performClick();
        assertEquals(AddDynamicCActivity.class.getName(), next(web).getComponent().getClassName());

        // Loading a foreign URL must leave the user agent without the "/ddtdyy/" marker. Loading
        // the backend page must add the marker followed by the stored UserID and a slash.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/page");
        assertFalse(view.getSettings().getUserAgentString(), view.getSettings().getUserAgentString().contains("/ddtdyy/"));
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        assertTrue(view.getSettings().getUserAgentString().contains("/ddtdyy/" + userinfo().getInt("UserID", 0) + "/"));
    }

    @Test
    public void webFileInputIsAnsweredWhenNoPictureComes() throws Exception {
        TestSupport.signIn(app(), "13400000015", "acct-web-file");
        WebViewCActivity web = open(WebViewCActivity.class, new Intent(app(), WebViewCActivity.class).putExtra("Url", TestSupport.startBackend()));
        WebView view = (WebView) web.findViewById(R.id.webview);
        List<android.net.Uri[]> answers = new ArrayList<>();
        // answers::add stands in for the file-input callback. The test then checks that each
        // chooser request is answered exactly once, with null when no picture comes back.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, answers::add, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_photo).performClick();
        // A cancelled picker result must answer the pending callback with null, so the page is not
        // left waiting.
        shadowOf(web).receiveResult(next(web), Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, answers::add, null);
        // The camera entry gives no picture in this setup, and it too must answer the second
        // request with null.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_camera).performClick();
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void aLoginConflictClearsTheStoredUser() throws Exception {
        TestSupport.signIn(app(), "13400000016", "acct-conflict");
        SettingCActivity settings = open(SettingCActivity.class, null);
        TestSupport.settle(500);
        // The conflict callback must clear the stored nickname and phone number at once, before
        // the user answers the dialog. Confirming the dialog then sends the user to the chooser.
        EMChatManager.getInstance().conflict();
        assertEquals("", userinfo().getString("NickName", ""));
        assertEquals("", userinfo().getString("PhoneNum", ""));
        confirmDialog();
        assertTrue(settings.isFinishing());
        assertEquals(LoginOrRegisterCActivity.class.getName(), next(settings).getComponent().getClassName());
    }

    @Test
    public void vipItemsAreListedAndAnUnpaidOrderGrantsNoVip() throws Exception {
        UserCInfo me = TestSupport.signIn(app(), "13400000012", "acct-vip");
        VIPTypeCActivity vip = open(VIPTypeCActivity.class, null);
        TestSupport.settle(1000);
        ListView list = (ListView) vip.findViewById(R.id.lv_vip_type);
        // The adapter count expected here is 3 + 1. The item at position 0 is the one-month VIP
        // entry that both purchases use.
        assertEquals(3 + 1, list.getAdapter().getCount());
        assertEquals("VIP 1个月", ((VIPTypeCInfo) list.getItemAtPosition(0)).getVipTitle());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Each payment option is tried in turn. In this test neither payment completes, so each
        // shows pay_not_completed, and the toast is reset in between so the second check does not
        // see the first toast.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_alipay).performClick();
        TestSupport.settle(1500);
        assertEquals(vip.getString(R.string.pay_not_completed), toast());
        ShadowToast.reset();
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_wxpay).performClick();
        TestSupport.settle(1500);
        assertEquals(vip.getString(R.string.pay_not_completed), toast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vip).getResultCode());
        // After both attempts, the screen's result stays RESULT_CANCELED and the backend still
        // reports the user as non-VIP (0).
        assertEquals(0, ServerApi.getUserInfo(me.getUserID(), "" + me.getUserID(), 0).getInfo().getUserVip());
    }

    @Test
    public void nicknameEditorAnswersTheTrimmedName() throws Exception {
        UserCInfo me = TestSupport.signIn(app(), "13400000013", "acct-nick");
        EditMyInfoCActivity edit = open(EditMyInfoCActivity.class, null);
        TestSupport.settle(1000);
        click(edit, R.id.rl_nickname);
        IntentForResult ask = shadowOf(edit).getNextStartedActivityForResult();
        UpdateNickNameCActivity nick = open(UpdateNickNameCActivity.class, ask.intent);
        assertEquals("acct-nick", text(nick, R.id.er_nickname));
        // A name of only spaces counts as empty. " 小林 " is trimmed before it is returned, and the
        // backend then stores it without the spaces.
        type(nick, R.id.er_nickname, "   ");
        click(nick, R.id.btn_submit);
        assertEquals(nick.getString(R.string.nickname_not_null), toast());
        type(nick, R.id.er_nickname, " 小林 ");
        click(nick, R.id.btn_submit);
        assertTrue(nick.isFinishing());
        // The nickname editor only returns the name. The save happens in EditMyInfoCActivity once
        // it receives the result, hence the settle before asking the backend.
        shadowOf(edit).receiveResult(ask.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        TestSupport.settle(1000);
        assertEquals("小林", ServerApi.getUserInfo(me.getUserID(), "" + me.getUserID(), 0).getInfo().getNick());
    }

    @Test
    public void regionPickerAnswersProvinceAndCity() throws Exception {
        AdrTabCActivity tab = open(AdrTabCActivity.class, new Intent(app(), AdrTabCActivity.class).putExtra("Type", 5));
        assertEquals(tab.getString(R.string.select), text(tab, R.id.toolbar_title));
        // The picker is built with the tab activity set as its parent before setup. As a result,
        // the province and city it picks are delivered as the parent's result, which is asserted
        // on tab.
        ActivityController<AdrCActivity> child = Robolectric.buildActivity(AdrCActivity.class,
                new Intent(tab, AdrCActivity.class).putExtra("Type", 5));
        shadowOf(child.get()).setParent(tab);
        AdrCActivity picker = child.setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_adr);
        // The first row is the "unlimited" choice, and the province rows are strings of the form
        // name followed by a colon.
        assertEquals(picker.getString(R.string.unlimited), list.getItemAtPosition(0));
        int province = 0;
        while (!((String) list.getItemAtPosition(province)).startsWith("浙江:")) {
            province++;
        }
        // Clicking a province replaces the list with its cities, so position 0 becomes 杭州.
        // Clicking position 1 then picks 宁波, sends the result and finishes the picker.
        list.performItemClick(null, province, 0);
        assertEquals("杭州", list.getItemAtPosition(0));
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(tab).getResultCode());
        assertEquals("浙江", shadowOf(tab).getResultIntent().getStringExtra("Province"));
        assertEquals("宁波", shadowOf(tab).getResultIntent().getStringExtra("City"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void updateIsCheckedAndDownloadedWithProgress() throws Exception {
        TestSupport.signIn(app(), "13400000014", "acct-update");
        SettingCActivity settings = open(SettingCActivity.class, null);
        click(settings, R.id.rl_version_update);
        TestSupport.settle(1000);
        // With only the default release on the backend, the first check reports that this is the
        // latest version.
        assertEquals(settings.getString(R.string.latest_version), toast());

        // A fixed seed gives the same 50 000 random bytes on every run, so the downloaded file can
        // be compared byte for byte.
        byte[] apk = new byte[50000];
        new Random(14).nextBytes(apk);
        Files.write(new File(uploadDir(), "acct-update.apk").toPath(), apk);
        // Publishing release 2 makes the next check offer an update. The finally block puts back
        // release 1 with no file, so later checks again see no update.
        TestSupport.backend().release(2, "2.0", "acct-update.apk");
        try {
            // The settings screen binds to the update service to download. Without this setup the
            // bind has no service to connect to.
            bindUpdateService();
            click(settings, R.id.rl_version_update);
            TestSupport.settle(1000);
            assertEquals(settings.getString(R.string.new_version, "2.0"),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            confirmDialog();
            Field path = VersionCService.class.getDeclaredField("apkPath");
            path.setAccessible(true);
            File downloaded = new File((String) path.get(null));
            // Waits up to 100 × 50 ms = 5 s for the file to reach full size, and then 200 ms more
            // before comparing the contents.
            for (int wait = 0; wait < 100 && downloaded.length() < apk.length; wait++) {
                Thread.sleep(50);
            }
            Thread.sleep(200);
            assertTrue(Arrays.equals(apk, Files.readAllBytes(downloaded.toPath())));
            NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            List<String> progress = new ArrayList<String>();
            // Runs the pending main looper tasks one at a time while a task is still scheduled,
            // stopping after 200 recorded lines. Each notification text is rendered and kept only
            // when it differs from the last one, so "10% ", "10% ", "20% " records two lines.
            while (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0 && progress.size() < 200) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                Notification shown = shadowOf(notifications).getNotification(0);
                if (shown != null) {
                    View content = shown.contentView.apply(app(), new FrameLayout(app()));
                    String line = ((TextView) content.findViewById(R.id.n_text)).getText().toString();
                    if (progress.isEmpty() || !line.equals(progress.get(progress.size() - 1))) {
                        progress.add(line);
                    }
                }
            }
            assertTrue(progress.toString(), progress.size() > 3);
            // The last line must read current_progress followed by 90 to 99 percent and a space.
            // By then the notification has been removed.
            assertTrue(progress.toString(), progress.get(progress.size() - 1).matches(settings.getString(R.string.current_progress) + "9\\d% "));
            assertNull(shadowOf(notifications).getNotification(0));
        } finally {
            TestSupport.backend().release(1, "1.0", "");
        }
    }

    @Test
    public void aFailedUpdateDownloadClearsItsNotificationAndLetsTheServiceGo() throws Exception {
        TestSupport.signIn(app(), "13400000017", "acct-update-fail");
        SettingCActivity settings = open(SettingCActivity.class, null);
        // The release points to a file that does not exist, so the download fails.
        TestSupport.backend().release(2, "2.0", "acct-missing.apk");
        try {
            bindUpdateService();
            click(settings, R.id.rl_version_update);
            TestSupport.settle(1000);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            // The failure's message can come right after the notification: the main looper runs one task at a time.
            while (shadowOf(notifications).getNotification(0) == null && !shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // The notification is shown before the failure clears it. After settle it must be
            // gone, and the service connection must have been released.
            assertNotNull(shadowOf(notifications).getNotification(0));
            TestSupport.settle(1000);
            assertNull(shadowOf(notifications).getNotification(0));
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        } finally {
            TestSupport.backend().release(1, "1.0", "");
        }
    }

    /** Makes the update service that SettingCActivity binds to. */
    private static void bindUpdateService() {
        // Creates the service and registers its binder for VersionCService's component, so a
        // bindService call from the settings screen connects to this instance.
        VersionCService service = Robolectric.buildService(VersionCService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), VersionCService.class), service.onBind(null));
    }

    private static File uploadDir() {
        // The upload.dir property, if set, decides where backend files are read and written.
        // Otherwise a chumenla-uploads folder under the system temp directory is used, and it is
        // created if missing.
        File dir = new File(System.getProperty("upload.dir", System.getProperty("java.io.tmpdir") + "/chumenla-uploads"));
        dir.mkdirs();
        return dir;
    }
}
