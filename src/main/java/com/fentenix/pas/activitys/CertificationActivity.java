/*
 * The Intent brings the parking id, car number and title. onCreate registers the upload receiver
 * and requests the certificate list, from which showCertificates builds one section per
 * certificate. Three lists share each certificate's index: certificates, images (cached file
 * paths) and adapters. That index is also the request code of each image pick, which links onClick
 * to onActivityResult. submit checks the minimum counts, zips all images and starts UploadService
 * with the zip and the Monthly JSON; UploadReceiver then updates the progress dialog and finishes
 * the page on result 000000.
 */
package com.fentenix.pas.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.pas.R;
import com.fentenix.pas.adapter.ContractAdapter;
import com.fentenix.pas.api.ParkingPaymentApi;
import com.fentenix.pas.api.callback.ResponseCallback;
import com.fentenix.pas.api.model.Certificate;
import com.fentenix.pas.api.model.CertificateList;
import com.fentenix.pas.api.model.ImageData;
import com.fentenix.pas.api.model.Monthly;
import com.fentenix.pas.service.AbstractUploadReceiver;
import com.fentenix.pas.service.UploadService;
import com.fentenix.pas.utils.PrefUtils;
import com.fentenix.pas.view.LoadingDialog;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Second step of a monthly subscription: shows the certificates the parking requires, lets the
 * user add images of each and sends the monthly data with the images as one zip through
 * UploadService.
 */
public class CertificationActivity extends BaseActivity implements View.OnClickListener {

    private String parkingId;
    private String carNumber;
    private LinearLayout container;
    private List<Certificate> certificates = new ArrayList<Certificate>();
    /**
     * Image file paths per certificate, at the same index as certificates. Each list is shared
     * with that certificate's adapter, so adding a path and notifying the adapter shows the new
     * image.
     */
    private List<List<String>> images = new ArrayList<List<String>>();
    /**
     * The adapter at each index shows the path list at the same index of images.
     */
    private List<ContractAdapter> adapters = new ArrayList<ContractAdapter>();
    private LoadingDialog loadingDialog = new LoadingDialog();
    private AlertDialog uploadDialog;
    private TextView progressText;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private UploadReceiver uploadReceiver = new UploadReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Home-as-up is handled in onOptionsItemSelected, which finishes the page.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setLogo(R.drawable.ic_devide);
        setContentView(R.layout.activity_certification_view);
        Intent intent = getIntent();
        getActionBar().setTitle(intent.getCharSequenceExtra("name"));
        parkingId = intent.getStringExtra("parking_id");
        carNumber = intent.getStringExtra("car_number");
        container = (LinearLayout) findViewById(R.id.container);
        findViewById(R.id.btn_next).setOnClickListener(this);
        // Registered before any upload can start, so the first progress event can reach the
        // dialog.
        uploadReceiver.register(this);
        requestCertificates();
    }

    @Override
    protected void onDestroy() {
        uploadReceiver.unregister(this);
        super.onDestroy();
    }

    private void requestCertificates() {
        loadingDialog.show(this, "正在加载...");
        new ParkingPaymentApi().getCertificate(parkingId, new ResponseCallback<CertificateList>() {
            @Override
            public void onSuccess(final CertificateList model) {
                // The callback can run off the main thread, so the dialog and toasts are posted
                // with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // Sections appear only for result code 000000 together with a list;
                        // otherwise the server's message is shown and no section is built.
                        if ("000000".equals(model.resultCode) && model.certificateList != null) {
                            showCertificates(model.certificateList);
                        } else {
                            Toast.makeText(CertificationActivity.this, model.message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(CertificationActivity.this, "获取证件信息失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * One section a certificate: its name and page limits, its images and a button that picks
     * one more; the button's position in certificates is the pick's request code.
     */
    private void showCertificates(List<Certificate> list) {
        for (int i = 0; i < list.size(); i++) {
            Certificate certificate = list.get(i);
            List<String> paths = new ArrayList<String>();
            ContractAdapter adapter = new ContractAdapter(this, paths);
            // Adding to all three lists in one step keeps index i aligned across them and with the
            // button tag below.
            certificates.add(certificate);
            images.add(paths);
            adapters.add(adapter);

            TextView title = new TextView(this);
            // Example: a certificate named ID card with minPages 1 and maxPages 2 shows ID
            // card（1-2张）.
            title.setText(certificate.name + "（" + certificate.minPages + "-"
                    + certificate.maxPages + "张）");
            GridView grid = new GridView(this);
            grid.setNumColumns(4);
            grid.setAdapter(adapter);
            Button add = new Button(this);
            add.setText("添加图片");
            // onClick reads this index back to find the section.
            add.setTag(i);
            add.setOnClickListener(this);
            container.addView(title);
            container.addView(grid);
            container.addView(add);
        }
    }

    @Override
    public void onClick(View v) {
        // The next button submits; any other click comes from a section button carrying its index
        // tag.
        if (v.getId() == R.id.btn_next) {
            submit();
            return;
        }
        int index = (Integer) v.getTag();
        // A maxPages of 0 or less means no upper limit; otherwise a full section refuses more
        // images. Example: maxPages 2 with two images already added shows the limit toast.
        if (certificates.get(index).maxPages > 0
                && images.get(index).size() >= certificates.get(index).maxPages) {
            Toast.makeText(this, certificates.get(index).name + "最多"
                    + certificates.get(index).maxPages + "张", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        // The index is used as the request code so that onActivityResult knows which section the
        // image belongs to.
        startActivityForResult(pick, index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, empty results and request codes outside the certificate list.
        if (resultCode != RESULT_OK || data == null || data.getData() == null
                || requestCode >= certificates.size()) {
            return;
        }
        List<String> paths = images.get(requestCode);
        File dir = new File(getCacheDir(), "certification");
        dir.mkdirs();
        // The name joins the certificate id and nanoTime, so repeated picks get different names.
        // submit uses this file name both as the zip entry name and as imgName.
        File file = new File(dir, certificates.get(requestCode).id + "_" + System.nanoTime()
                + ".jpg");
        try {
            // The picked content is copied into the cache so that submit can read it later from a
            // plain file path.
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            copy(in, out);
            out.close();
            // The path is added only after the copy succeeds, so a failed read leaves the
            // section's list unchanged.
            paths.add(file.getAbsolutePath());
            adapters.get(requestCode).notifyDataSetChanged();
        } catch (IOException e) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes only the input stream; the caller owns out, which lets submit keep writing more
     * entries to the same zip stream.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Each certificate needs at least minPages images. The monthly data names every image by its
     * certificate's id and its entry name in the zip.
     */
    private void submit() {
        for (int i = 0; i < certificates.size(); i++) {
            // Example: minPages 2 with one image shows that certificate's toast, and nothing is
            // zipped.
            if (images.get(i).size() < certificates.get(i).minPages) {
                Toast.makeText(this, "请添加" + certificates.get(i).name, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }
        Monthly monthly = new Monthly();
        monthly.parkingId = parkingId;
        monthly.accountId = PrefUtils.getString(this, "ACCOUNT_ID");
        monthly.carNum = carNumber;
        monthly.imgData = new ArrayList<ImageData>();
        // Timestamped name in the cache; this file name is also the upload id given to
        // UploadService.
        File zip = new File(getCacheDir(), "monthly_" + System.currentTimeMillis() + ".zip");
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            for (int i = 0; i < certificates.size(); i++) {
                for (String path : images.get(i)) {
                    ImageData imageData = new ImageData();
                    // Each ImageData pairs the certificate id with the zip entry name, in the same
                    // order as the entries are written.
                    imageData.id = certificates.get(i).id;
                    imageData.imgName = new File(path).getName();
                    monthly.imgData.add(imageData);
                    out.putNextEntry(new ZipEntry(imageData.imgName));
                    copy(new FileInputStream(path), out);
                    out.closeEntry();
                }
            }
            // Closing writes the zip's central directory, so the length read for the dialog is the
            // finished size.
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "无法打包图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // UploadService gets the zip name as its id, the Monthly JSON as content and the zip path
        // as the file.
        Intent intent = new Intent(this, UploadService.class);
        intent.setAction(UploadService.getUploadAction());
        intent.putExtra(UploadService.PARAM_ID, zip.getName());
        intent.putExtra(UploadService.PARAM_CONTENT, new Gson().toJson(monthly));
        intent.putExtra(UploadService.PARAM_FILE, zip.getAbsolutePath());
        startService(intent);
        // The size is shown in KB by integer division; for example, 5000 bytes shows 共4KB.
        showUploadDialog(zip.length());
    }

    private void showUploadDialog(long size) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_upload_view, null);
        ((TextView) view.findViewById(R.id.tv_file_size)).setText("共" + size / 1024 + "KB");
        progressText = (TextView) view.findViewById(R.id.tv_upload_progress);
        progressText.setText("0%");
        // The dialog is not cancelable, so it closes only through the cancel button, which calls
        // UploadService.cancelAll, or through a receiver result or error.
        uploadDialog = new AlertDialog.Builder(this).setTitle(R.string.uploading).setView(view)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UploadService.cancelAll();
                    }
                }).show();
    }

    private void dismissUploadDialog() {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    private class UploadReceiver extends AbstractUploadReceiver {

        @Override
        public void onProgress(String uploadId, int pctProgress, long total) {
            // progressText is null until the first upload dialog exists, so earlier progress
            // events change nothing.
            if (progressText != null) {
                progressText.setText(pctProgress + "%");
            }
        }

        @Override
        public void onError(String uploadId, Exception exception) {
            dismissUploadDialog();
            Toast.makeText(CertificationActivity.this, R.string.upload_error, Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void onResult(String uploadId, String respCode, String respMsg) {
            dismissUploadDialog();
            // Only 000000 finishes the page; any other code keeps the page and its chosen images
            // and shows the server's message.
            if ("000000".equals(respCode)) {
                Toast.makeText(CertificationActivity.this, R.string.upload_success,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(CertificationActivity.this, respMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button, enabled in onCreate, closes the page.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
