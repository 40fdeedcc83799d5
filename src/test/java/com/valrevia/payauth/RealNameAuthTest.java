/*
 * Tests the real-name form in each host that opens it: the login window during login, TempActivty
 * opened with "from" set to slider_cert or guest_cert, and FaceRecognitionActivity. submit() fills
 * in the name and ID fields and presses submit. The tests then wait on the server's answer and
 * read the outcome from the cached user, the host's finishing state and result code, the fragment
 * manager, toasts and dialogs. Most tests log in with checkRealName 1 so that the form is needed.
 */
package com.valrevia.payauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valrevia.R;
import com.valrevia.activity.CertificationActivity;
import com.valrevia.NutManager;
import com.valrevia.activity.FaceRecognitionActivity;
import com.valrevia.activity.LoginActivity;
import com.valrevia.constant.Constant;
import com.valrevia.activity.TempActivty;
import com.valrevia.fragment.auth.FaceRecognitionFragment;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;

/** Real-name auth (RealNameAuthFragment) in the hosts that open it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest extends PayAuthTestBase {
    /**
     * Evaluates to "110101200007011233", a checksum-valid number with 2000-07-01 as its birth
     * date.
     */
    private static final String ID = idNumber("20000701");
    /**
     * Full years since that birth date; this is the age the tests expect the cached user to carry
     * after a successful check.
     */
    private static final int AGE = Period.between(LocalDate.of(2000, 7, 1), LocalDate.now()).getYears();

    /** The user center's real-name entry: TempActivty with from = slider_cert. */
    TempActivty openFromUserCenter() {
        // The host is built straight from an intent, with no activity starting it, which is why
        // the tests can read its result code directly.
        return Robolectric.buildActivity(TempActivty.class,
                new Intent(game, TempActivty.class).putExtra("from", "slider_cert")).setup().get();
    }

    static void submit(Activity host, String name, String id) {
        ((EditText) host.findViewById(R.id.nut_realname_name_input)).setText(name);
        ((EditText) host.findViewById(R.id.nut_realname_id_input)).setText(id);
        // The click only idles the looper once; the server's answer comes later, so every caller
        // waits afterwards.
        click(host, R.id.nut_realname_submit);
    }

    @Test
    public void unverifiedPlayerVerifiesInTheLoginWindowAndPlays() {
        // The account is registered with checkRealName 1 before login, so the login answer asks
        // for real name and the form appears inside the login window.
        LoginActivity login = enterLogin(25, 1, 1);
        waitFor(() -> login.findViewById(R.id.nut_realname_submit) != null);
        submit(login, "周八", ID);
        // an account marked for auto login plays at once, else the account chooser follows
        waitFor(() -> Constant.logined || login.findViewById(R.id.qg_switch_account_list) != null);
        // Whichever came first decides the path: either play has started or the chooser is shown
        // and its first account is picked.
        if (!Constant.logined) {
            ((LinearLayout) login.findViewById(R.id.qg_switch_account_list)).getChildAt(0).performClick();
        }
        waitFor(() -> bind.uid.equals(NutManager.getUID()) && Constant.logined);
        assertEquals(0, user().getCheckrealname());
        assertEquals(AGE, user().getuAge());
        assertTrue(login.isFinishing());
    }

    @Test
    public void successUpdatesTheUserAndReturnsToTheCaller() {
        // Logs in first, then marks the server account and the cached user unverified, so the form
        // opens for a player who is already logged in.
        login(25, 1, 1);
        TempActivty host = openFromUserCenter();
        // The agreement link starts CertificationActivity; the test only checks the intent and
        // does not build that screen.
        click(host, R.id.nut_realname_agreement);
        assertEquals(CertificationActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        submit(host, "张三", ID);
        waitFor(host::isFinishing);
        assertEquals(0, user().getCheckrealname());
        assertEquals(AGE, user().getuAge());
        // The host finishes with result code 1 for its caller.
        assertEquals(1, shadowOf(host).getResultCode());
    }

    @Test
    public void levelTwoMovesOnToTheFaceScan() {
        // Level 2 does not close the host after the ID check; the face scan fragment takes over
        // instead.
        login(25, 1, 2);
        TempActivty host = openFromUserCenter();
        submit(host, "李四", ID);
        waitFor(() -> QGFragmentManager.getInstance(host).getCurrent() instanceof FaceRecognitionFragment);
        assertFalse(host.isFinishing());
    }

    @Test
    public void tooLongIdShowsTheServerMessage() {
        login(25, 1, 1);
        TempActivty host = openFromUserCenter();
        // one digit too many: the field keeps 18 characters, which no longer form a valid number
        submit(host, "王五", ID.substring(0, 6) + "9" + ID.substring(6));
        waitFor(() -> "身份证号码有误，请核对后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected number leaves the cached user unverified.
        assertEquals(1, user().getCheckrealname());
        assertFalse(host.isFinishing());
    }

    @Test
    public void limitedEntryOnlyCloses() {
        login(25, 1, 1);
        // Set before the host opens. A success from this entry closes the host with
        // RESULT_CANCELED and clears the flag.
        NutLoginManager.getInstance().isFromLimited = true;
        TempActivty host = openFromUserCenter();
        submit(host, "赵六", ID);
        waitFor(host::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
        assertFalse(NutLoginManager.getInstance().isFromLimited);
    }

    @Test
    public void guestCertOfAMinorByTheSameIdShowsTheMinorRule() {
        // The birth date is today plus one day minus 16 years, formatted as yyyyMMdd, so the
        // person is still 15 today.
        String id = idNumber(LocalDate.now().plusDays(1).minusYears(16).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
        login(25, 1, 1);
        TempActivty first = openFromUserCenter();
        submit(first, "孙七", id);
        waitFor(first::isFinishing);
        // The same name and ID are submitted again from the guest host; the user's age is then
        // expected to come from that ID.
        TempActivty guest = Robolectric.buildActivity(TempActivty.class,
                new Intent(game, TempActivty.class).putExtra("from", "guest_cert")).setup().get();
        submit(guest, "孙七", id);
        waitFor(guest::isFinishing);
        assertEquals(15, user().getuAge()); // 16 tomorrow
        android.widget.TextView rule = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.qg_alert_message);
        assertTrue(rule.getText().toString().startsWith("您已完成实名认证"));
    }

    @Test
    public void theSameIdAgainTakesTheAgeFromTheId() {
        login(25, 1, 1);
        TempActivty first = openFromUserCenter();
        submit(first, "孙七", ID);
        waitFor(first::isFinishing);
        // The age is zeroed so that the later check shows the age being set again by the second
        // submission.
        user().setuAge(0);
        // A third host, built with no intent extras, runs the same form.
        FaceRecognitionActivity again = Robolectric.buildActivity(FaceRecognitionActivity.class).setup().get();
        submit(again, "孙七", ID);
        waitFor(() -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AGE, user().getuAge());
    }
}
