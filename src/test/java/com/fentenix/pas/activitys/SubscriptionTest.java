/*
 * Follows a monthly subscription from SetupSubscribeActivity through CertificationActivity into
 * UploadService, then reads what the backend recorded in stub.uploads. openCertification passes
 * the parking and car extras through the setup screen and waits for the certificate forms.
 * pickImage answers the image picker by hand with a temp file. runUpload runs the service command
 * inside the test, because Robolectric only records a started service. Images are picked before
 * btn_next, and the upload intent is taken from the app's started services before runUpload runs
 * it.
 */
package com.fentenix.pas.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.pas.R;
import com.fentenix.pas.service.UploadService;
import com.fentenix.pas.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipInputStream;

/**
 * The monthly subscription from SetupSubscribeActivity through CertificationActivity
 * to UploadService and the backend stand-in; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends StubSession {

    @Before
    public void setUp() throws Exception {
        // The default account. openCertification overwrites it with the one each test passes.
        PrefUtils.putString(app, "ACCOUNT_ID", "1001");
    }

    private CertificationActivity openCertification(String accountId) throws Exception {
        PrefUtils.putString(app, "ACCOUNT_ID", accountId);
        Intent setup = new Intent(app, SetupSubscribeActivity.class).putExtra("name", "天安门")
                .putExtra("parking_id", "1001").putExtra("car_number", "京A12345")
                .putExtra("monthly_price", "300.00").putExtra("monthly_billing_date", "1");
        Activity setupActivity = Robolectric.buildActivity(SetupSubscribeActivity.class, setup)
                .setup().get();
        assertEquals("\uffe5300.00", ((TextView) setupActivity.findViewById(R.id.pay_fee)).getText()
                .toString());
        setupActivity.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(setupActivity).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("天安门", next.getCharSequenceExtra("name").toString());
        final CertificationActivity certification = Robolectric
                .buildActivity(CertificationActivity.class, next).setup().get();
        final LinearLayout container = certification.findViewById(R.id.container);
        // Three certificates, each a title, an image grid and an add button.
        waitFor(() -> container.getChildCount() == 9);
        return certification;
    }

    /** Picks one image for the certificate at index, as the system picker would answer. */
    private void pickImage(CertificationActivity certification, int index, String content)
            throws Exception {
        LinearLayout container = certification.findViewById(R.id.container);
        // With three children per certificate, index * 3 + 2 is that certificate's add button. For
        // example, index 1 gives child 5.
        container.getChildAt(index * 3 + 2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(certification)
                .getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The file holds the given text as UTF-8 bytes, so the matching zip entry can be compared
        // with it later.
        File image = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(content.getBytes("UTF-8"));
        }
        // The pick result carries a file Uri to the temp image, with RESULT_OK.
        shadowOf(certification).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
    }

    private static Intent runUpload(Intent upload) {
        // create() and then startCommand with flags 0 and start id 1 run the upload here, rather
        // than leaving the intent queued.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        return upload;
    }

    /** The two identity card sides and the driving licence that parking 1001 asks for. */
    private void pickRequiredImages(CertificationActivity certification) throws Exception {
        // Two images go to certificate 0, one to certificate 1, and none to certificate 2.
        pickImage(certification, 0, "front");
        pickImage(certification, 0, "back");
        pickImage(certification, 1, "licence");
    }

    @Test
    public void certificatesAndImagesGoAsOneZipThroughUploadService() throws Exception {
        CertificationActivity certification = openCertification("1001");
        pickRequiredImages(certification);

        certification.findViewById(R.id.btn_next).performClick();
        // btn_next starts UploadService rather than uploading by itself.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.getUploadAction(), upload.getAction());
        runUpload(upload);
        waitFor(() -> certification.isFinishing());

        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stub.uploads.size());
        JSONObject monthly = new JSONObject(stub.uploads.get(0).monthlyData);
        assertEquals("1001", monthly.getString("parkingId"));
        assertEquals("1001", monthly.getString("accountId"));
        assertEquals("京A12345", monthly.getString("carNum"));
        // Three images in the order they were picked. Entry 0 has certificate id 1 and entry 2 has
        // id 2.
        assertEquals(3, monthly.getJSONArray("imgData").length());
        assertEquals(1, monthly.getJSONArray("imgData").getJSONObject(0).getInt("id"));
        assertEquals(2, monthly.getJSONArray("imgData").getJSONObject(2).getInt("id"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(stub.uploads.get(0).file));
        // The first zip entry is named after imgData's first imgName and holds the bytes picked
        // first.
        assertEquals(monthly.getJSONArray("imgData").getJSONObject(0).getString("imgName"),
                zip.getNextEntry().getName());
        assertEquals("front", new String(zip.readAllBytes(), "UTF-8"));
    }

    @Test
    public void missingImagesOfARequiredCertificateSendNothing() throws Exception {
        CertificationActivity certification = openCertification("1001");
        // Only one image for certificate 0, so btn_next refuses with a toast and starts no
        // service.
        pickImage(certification, 0, "front");

        certification.findViewById(R.id.btn_next).performClick();

        assertEquals("请添加身份证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void refusedUploadShowsTheServersMessageAndStays() throws Exception {
        // An account the backend doesn't know: it answers, but refuses the application.
        CertificationActivity certification = openCertification("9999");
        pickRequiredImages(certification);
        certification.findViewById(R.id.btn_next).performClick();
        // The upload runs, but the backend refuses account 9999. Its message is shown, the screen
        // stays open, and nothing is recorded.
        runUpload(shadowOf(app).getNextStartedService());

        waitFor(() -> "包月申请资料不完整".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!certification.isFinishing());
        assertTrue(stub.uploads.isEmpty());
    }

    @Test
    public void uploadErrorIsBroadcastAndNotified() throws Exception {
        CertificationActivity certification = openCertification("1001");
        // Built by hand rather than through btn_next. The file points to none.zip in the cache
        // directory, which this test never writes, so the upload fails.
        Intent upload = new Intent(app, UploadService.class)
                .setAction(UploadService.getUploadAction())
                .putExtra(UploadService.PARAM_ID, "u1")
                .putExtra(UploadService.PARAM_CONTENT, "{}")
                .putExtra(UploadService.PARAM_FILE, new File(app.getCacheDir(), "none.zip").getPath());
        runUpload(upload);

        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager manager = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure notification is looked up by the id 1235 it is posted under.
        Notification notice = shadowOf(manager).getNotification(1235);
        assertEquals("上传失败", shadowOf(notice).getContentText().toString());
        assertTrue(stub.uploads.isEmpty());
        // The certification screen stays open after the failure.
        assertTrue(!certification.isFinishing());
    }
}
