/*
 * Opens each screen under Robolectric at 360x640 dp with native graphics. Before that, a local
 * backend is started and a signed-in user, a peer, a post and a picture file are prepared. Each
 * screen is built from its Intent, given time for background replies, and drawn to a PNG. Failures
 * are collected rather than thrown, so one run reports them all. Afterwards the feed's fragment is
 * checked, and every opened screen must be finished by the application's finishAllActivities.
 */
package com.melnovan.chumenla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cactivity.*;
import com.melnovan.chumenla.capplication.AppPaths;
import com.melnovan.chumenla.capplication.MyCApplication;
import com.melnovan.chumenla.cbean.PicCInfo;
import com.melnovan.chumenla.cbean.UserCInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/** Opens every screen with the Intent and extras its caller gives, as a signed-in user. Writes target/screen-*.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AllScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before the tests and sets the API URL properties that ServerApi reads.
        TestSupport.startBackend();
    }

    private static Intent to(Class<?> screen) {
        // An explicit Intent for the screen within the test application.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void everyScreenOpensFromItsCaller() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Checks that the folders exist before any screen writes to them; the message names the
        // missing one.
        for (String dir : new String[] { AppPaths.IMAGE_DIR, AppPaths.VIDEO_DIR, AppPaths.MEDIA_DIR, AppPaths.CACHE_PATH }) {
            assertTrue("application made " + dir, new File(dir).isDirectory());
        }
        // me is registered, stored on the device and logged into chat; peer is only registered,
        // for screens that show another user.
        UserCInfo me = TestSupport.signIn(app, "13500000001", "screens-me");
        UserCInfo peer = TestSupport.register("13500000002", "secret2", "screens-peer");
        // Gives the feed screens one post; a resultCode above 0 is the backend's success.
        assertTrue(ServerApi.addTopic(me.getUserID(), 0, "screens post", "", "", "", 0, "", 0, "screens/none.jpg", "64", "64", 0).resultCode > 0);
        File picture = new File(AppPaths.IMAGE_DIR, "screens.jpg");
        // A real 64x64 blue JPEG, so screens that decode pictures by path have one to open.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Extras for the gesture picture pager, with download allowed.
        Bundle pictures = new Bundle();
        pictures.putStringArray("Images", new String[] { picture.getPath() });
        pictures.putInt("position", 0);
        pictures.putBoolean("Is_can_download", true);
        pictures.putString("UserIDNICE", "" + peer.getUserID());
        ArrayList<PicCInfo> picked = new ArrayList<PicCInfo>();
        // One picked picture for the album grid and the preview pager.
        picked.add(new PicCInfo(picture.getPath(), 1));

        // Each Intent carries the extras its caller passes; the phone number 13500000003 is not
        // registered here, for the register steps.
        Intent[] screens = {
                to(StartAppCActivity.class),
                to(LoginOrRegisterCActivity.class),
                to(LoginCActivity.class),
                to(ForgetPwdCActivity.class).putExtra("RegisterType", 1),
                to(RegisterCActivity1.class),
                to(RegisterCActivity3.class).putExtra("PhoneNum", "13500000003"),
                to(RegisterCActivity4.class).putExtra("PhoneNum", "13500000003")
                        .putExtra("UserPwd", "secret3").putExtra("Code", "0000"),
                to(ImageFilterCropCActivity.class).putExtra("path", picture.getPath()).putExtra("PicType", 0),
                to(Guide2CActivity.class).putExtra("Url", picture.getPath()),
                to(MainTabCActivity.class),
                to(ShowDynamicCFragmentActivity.class),
                to(NearbyCActivity.class),
                to(ConversationCActivity.class),
                to(MyInfoCActivity.class),
                to(SettingCActivity.class).putExtra("AccountIsPhone", 1).putExtra("AccountIsPWD", 1),
                to(EditPwdCActivity.class).putExtra("AccountIsPWD", 1),
                to(ChangeCPhoneNumActivity.class).putExtra("AccountIsPhone", 1),
                to(AdviceCActivity.class),
                to(WebViewCActivity.class).putExtra("Title", "help").putExtra("Url", TestSupport.startBackend()),
                to(EditMyInfoCActivity.class),
                to(UpdateNickNameCActivity.class).putExtra("NickName", "screens-me"),
                to(EditTagCActivity.class).putExtra("Tag1", "").putExtra("Tag2", "").putExtra("Tag3", ""),
                to(SelectTagCActivity.class),
                to(EditJobCActivity.class).putExtra("Job", ""),
                to(SelectJobCActivity.class),
                to(EditSignCActivity.class).putExtra("Sign", ""),
                to(VideoCertificateCActivity.class),
                to(RecorderVideoCActivity.class).putExtra("Video_cetificate", true),
                to(VideoPlayCActivity.class).putExtra("Video_path", new File(AppPaths.VIDEO_DIR, "none.mp4").getPath()),
                to(VIPTypeCActivity.class),
                to(SeenMyCActivity.class),
                to(UserDynamicCActivity.class).putExtra("PersonID", me.getUserID()).putExtra("NickName", "screens-me"),
                to(AddDynamicCActivity.class).putExtra("Show_type", 0),
                to(AddDynamicCVideoActivity.class).putExtra("Show_type", 0),
                to(AlbumImageCGridActivity.class).putParcelableArrayListExtra("Images", picked),
                to(PreviewImageCPagerActivity.class).putExtra("position", 0).putParcelableArrayListExtra("Images", picked),
                to(MusicSearchCActivity.class).putExtra("Type", true),
                to(ImageVideoGridCActivity.class),
                to(PartnerCConditionActivity.class),
                to(AdrTabCActivity.class).putExtra("Type", 5),
                to(AdrCActivity.class).putExtra("Type", 5),
                to(UserInfoCActivity.class).putExtra("PersonID", peer.getUserID()),
                to(GiftCActivty.class).putExtra("PersonID", peer.getUserID()),
                to(ReportUserCActivity.class).putExtra("PersonID", peer.getUserID()),
                to(AdminCActivity.class).putExtra("PersonID", peer.getUserID()).putExtra("Show_type", 0),
                to(GestureImageCPagerActivity.class).putExtras(pictures),
                to(ChatCActivity.class).putExtra("userId", "" + peer.getUserID())
                        .putExtra("Face", peer.getFace()).putExtra("NickName", "screens-peer"),
                to(ContextCMenu.class).putExtra("type", 1).putExtra("position", 0),
                to(ShowEmojiCActivity.class),
                to(LocationCActivity.class),
                to(ChatMapCActivity.class).putExtra("Latitude", 39.9).putExtra("Longitude", 116.4).putExtra("Address", "Beijing"),
                to(ContactCActivity.class),
        };
        // Screens that opened, all finished together at the end.
        List<Activity> opened = new ArrayList<Activity>();
        StringBuilder failures = new StringBuilder();
        for (Intent screen : screens) {
            // The class is recovered from the Intent's component, so the loop needs only the
            // Intent.
            Class<? extends Activity> cls = Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class);
            try {
                // setup drives the activity through create, start, resume and visible.
                Activity activity = Robolectric.buildActivity(cls, screen).setup().get();
                // 400 ms of looper runs lets replies from the backend reach the screen before it
                // is drawn.
                TestSupport.settle(400);
                TestSupport.savePng(activity, "screen-" + cls.getSimpleName());
                opened.add(activity);
            } catch (Throwable e) {
                e.printStackTrace();
                // One line per failed screen: the class name, then the exception.
                failures.append(cls.getSimpleName()).append(": ").append(e).append('\n');
            }
        }
        // Comparing with an empty string puts every failure line into the assertion message.
        assertEquals("", failures.toString());
        for (Activity activity : opened) {
            if (activity instanceof ShowDynamicCFragmentActivity) {
                // The feed host's first fragment must be the list fragment, and it must have a
                // view.
                Fragment feed = ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
                assertTrue("the feed's fragment is shown in its host", feed instanceof DynamicListFragment && feed.getView() != null);
            }
        }
        // Finishes the screens through the application's activity registry rather than one by one.
        MyCApplication.getInstance().finishAllActivities();
        for (Activity activity : opened) {
            // Each opened screen must now be finishing, which shows it had registered.
            assertTrue(activity.getClass().getSimpleName() + " finished through the registry", activity.isFinishing());
        }
    }
}
